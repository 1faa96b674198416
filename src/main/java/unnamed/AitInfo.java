/*
 * Immutable metadata entry pairing an integer control code with a URL; toString writes
 * Ait(controlCode= and the code, then hands the url and ")" to StringFormatter.build.
 */
package unnamed;

public final class AitInfo implements MetadataEntry {
    public final int controlCode;
    public final String url;

    public AitInfo(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Ait(controlCode=");
        sb.append(this.controlCode);
        sb.append(",url=");
        return StringFormatter.build(sb, this.url, ")");
    }
}
