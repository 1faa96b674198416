package unnamed;

import android.content.Context;
import android.view.View;

/** A view that can hold focus for the screen and be refreshed when the activity returns. */
public abstract class FocusHolderView extends View {
    protected FocusHolderView(Context context) {
        super(context);
    }

    public abstract void refresh();
}
