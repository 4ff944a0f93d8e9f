/*
 * Builds a dialog whose view is assembled in code from what the Builder recorded. The constructor
 * adds, in this order, a title, a content text, the inflated custom layout (bare or inside a
 * ScrollView) and a row of buttons aligned to the end. Each part whose value was left unset is
 * skipped. The Builder only stores values; nothing is created until build() runs the private
 * constructor, so setters called after build() do not change that dialog. After the positive
 * callback returns, that button also dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog of a title, a text, a custom layout and a positive and a negative button, each shown
 * only when the builder set it. The positive button hands itself to the callback; the negative
 * one dismisses the dialog.
 */
public class StyledDialog extends Dialog {

    public interface ClickCallback {
        void onClick(StyledDialog dialog, DialogButton button);
    }

    private View customView;
    private final LinearLayout dialogView;

    private StyledDialog(final Builder builder) {
        super(builder.context);
        // Window features must be requested before setContentView, which is why this comes first.
        // It drops the system title bar, so only the title built below is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        // 16 dp in pixels, truncated by the cast. At density 2.0 this is 32 px, at 1.5 it is 24
        // px, and at 1.33 it is 21 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        dialogView = new LinearLayout(context);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            // No bottom padding: the next part's top padding supplies the gap.
            title.setPadding(padding, padding, padding, 0);
            dialogView.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setPadding(padding, padding, padding, 0);
            dialogView.addView(content);
        }
        if (builder.customViewRes != 0) {
            // Passing dialogView with attachToRoot false gives the layout LinearLayout params
            // without attaching it. It is then added by hand below, either inside the ScrollView
            // or directly.
            customView = LayoutInflater.from(context).inflate(builder.customViewRes, dialogView, false);
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(customView);
                dialogView.addView(scrollView);
            } else {
                dialogView.addView(customView);
            }
        }
        // The whole row is left out when neither button text is set. The negative button is added
        // first, so it sits before the positive one in the row.
        if (builder.positiveText != null || builder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            if (builder.negativeText != null) {
                Button negative = new Button(context);
                negative.setText(builder.negativeText);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                buttons.addView(negative);
            }
            if (builder.positiveText != null) {
                Button positive = new Button(context);
                positive.setText(builder.positiveText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback receives this dialog before dismiss() runs, so it can still
                        // read the custom view's state. With no callback, the button only
                        // dismisses.
                        if (builder.positiveCallback != null) {
                            builder.positiveCallback.onClick(StyledDialog.this, DialogButton.POSITIVE);
                        }
                        dismiss();
                    }
                });
                buttons.addView(positive);
            }
            dialogView.addView(buttons);
        }
        setContentView(dialogView);
    }

    // The inflated custom layout, or null when none was set.
    public View getCustomView() {
        return customView;
    }

    // The dialog's whole view, custom layout and buttons included.
    public View getDialogView() {
        return dialogView;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private int customViewRes;
        private boolean wrapInScrollView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private ClickCallback positiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Takes a string resource id, unlike content and positiveText, which take text directly.
         * An unknown id makes getText throw.
         */
        public Builder title(int titleRes) {
            this.title = context.getText(titleRes);
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * A layoutRes of 0 means no custom layout, because the constructor only inflates when
         * customViewRes is not 0.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(int negativeTextRes) {
            this.negativeText = context.getText(negativeTextRes);
            return this;
        }

        public Builder onPositive(ClickCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public StyledDialog build() {
            return new StyledDialog(this);
        }
    }
}
