/*
 * Inflates a confirm bar and forwards its cancel and OK clicks to the listener given to
 * setListenr. The type passed at construction only decides whether cancel is shown. VideoCropView
 * reuses the listener interface and calls onRetain and onRemove; this bar calls only onCancel and
 * onSuccess.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.videomaster.R;

/**
 * Description：确认栏(取消 / 确定)
 */
public class DefineOperationBar extends FrameLayout {

    public enum DefineOperationType {
        BG_SELECT,
        BLUR_ADJUNST
    }

    private DefineOperationListenr listenr;

    public DefineOperationBar(Context context, DefineOperationType type) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated layout a child of this frame, so the ids below are
        // found on it.
        layoutInflater.inflate(R.layout.view_define_operation_bar, this, true);

        View cancelButton = findViewById(R.id.btn_operation_cancel);
        //选择背景时没有可取消的调整
        if (type == DefineOperationType.BG_SELECT) {
            // INVISIBLE keeps the button's space, so the rest of the bar does not shift.
            cancelButton.setVisibility(View.INVISIBLE);
        }
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (listenr != null) {
                    listenr.onCancel();
                }
            }
        });
        findViewById(R.id.btn_operation_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) {
                    listenr.onSuccess();
                }
            }
        });
    }

    public void setListenr(DefineOperationListenr listenr) {
        this.listenr = listenr;
    }

    public interface DefineOperationListenr {
        void onCancel();

        void onSuccess();

        void onRetain();

        void onRemove();
    }
}
