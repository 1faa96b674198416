/*
 * Holds one notification button as an id, a label and an optional text colour, compared by value.
 * equals and hashCode both cover all three fields, so any field added later must go into both
 * methods.
 */
package unnamed;

import java.util.Objects;

public final class NotificationButton {

    public final String id;
    public final String text;
    public final String textColorRgb;

    public NotificationButton(String id, String text, String textColorRgb) {
        this.id = id;
        this.text = text;
        this.textColorRgb = textColorRgb;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof NotificationButton) {
            NotificationButton other = (NotificationButton) obj;
            // id and text are compared with String.equals, while textColorRgb goes through
            // CompatUtil.areEqual.
            return this.id.equals(other.id) && this.text.equals(other.text) && CompatUtil.areEqual(this.textColorRgb, other.textColorRgb);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts null fields, so a button with no colour still hashes.
        return Objects.hash(this.id, this.text, this.textColorRgb);
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashUtil.concat("NotificationButton(id=", this.id, ", text=", this.text, ", textColorRgb=");
        return StringFormatter.join(builder, this.textColorRgb, ")");
    }
}
