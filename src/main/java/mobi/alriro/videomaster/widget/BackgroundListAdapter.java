/*
 * Feeds the horizontal background picker. Position 0 is a blur tile and every later position is a
 * color swatch, both taken from the shared BackgroundManager. A tap reports the chosen resource to
 * the listener, moves the selection and rebinds the old and the new item so their highlight
 * redraws. The selection is held in a static field, so all adapter instances share it and it
 * outlives any one list until iniSelectPos resets it. A listener must be set before any tap,
 * because the click handlers call it directly.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videomaster.R;
import mobi.alriro.videomaster.application.VideoMasterApplication;
import mobi.alriro.videomaster.resource.BackgroundManager;
import mobi.alriro.videomaster.view.XCRoundColorView;

public class BackgroundListAdapter extends RecyclerView.Adapter {

    private Context context;
    private BackgroundManager manager;
    private BackgroundAdapterListener listener;
    /**
     * Static, so the selection is shared across every adapter instance and survives when the list
     * is recreated.
     */
    private static int selectPos;

    public BackgroundListAdapter(Context context) {
        this.context = context;
        // Uses the application context for the manager singleton, while inflation uses the context
        // passed in.
        manager = BackgroundManager.getSingletonManager(VideoMasterApplication.context);
    }

    /**
     * View type 1 is the blur tile and type 2 is a color swatch. Only position 0 is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 1;
        }else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 1){
            // Inflated without a parent, so the holders set their own RecyclerView layout params.
            View view = View.inflate(context, R.layout.view_bg_blur_item,null);
            viewHolder = new BlurHolder(view);
        }else if(viewType == 2){
            View view = View.inflate(context, R.layout.view_bg_color_item,null);
            viewHolder = new ColorHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof BlurHolder){
            BlurHolder blurHolder = (BlurHolder) holder;
            blurHolder.imageView.setImageBitmap(manager.getRes(0).getIconBitmap());
            blurHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The resource is reported first on every tap. A second tap on the blur tile,
                    // when it is already selected, also fires onClickBlur.
                    listener.onClick(manager.getRes(position));

                    // Both the old and the new selection are notified, so the previous item loses
                    // its highlight and the new one gains it. When the same item is tapped again,
                    // it is simply rebound twice.
                    notifyItemChanged(selectPos);
                    if(selectPos == position) {
                        listener.onClickBlur();
                    }else {
                        selectPos = position;
                    }
                    notifyItemChanged(selectPos);
                }
            });
            // This image resource replaces the bitmap set above, so the tile shows the selected or
            // the plain blur icon.
            if(selectPos == position){
                blurHolder.imageView.setImageResource(R.mipmap.img_blur_sslected);
            }else {
                blurHolder.imageView.setImageResource(R.mipmap.img_blur);
            }

        }else if(holder instanceof ColorHolder){
            // Every position after 0 must hold a ColorBackgroundRes, or this cast fails.
            ColorBackgroundRes res = (ColorBackgroundRes) manager.getRes(position);
            ColorHolder colorHolder = (ColorHolder) holder;
            colorHolder.colorView.setColor(res.getColor());
            if(selectPos == position) {
                colorHolder.colorView.setSelected(true);
            }else {
                colorHolder.colorView.setSelected(false);
            }
            colorHolder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(manager.getRes(position));

                    notifyItemChanged(selectPos);
                    selectPos = position;
                    notifyItemChanged(selectPos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setListener(BackgroundAdapterListener listener) {
        this.listener = listener;
    }

    private class BlurHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public BlurHolder(View itemView) {
            super(itemView);
            // The blur tile is 87 dp wide and color swatches are 55 dp wide. Both fill the height
            // of the list.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(context,87), ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(layoutParams);
            imageView = (ImageView) itemView.findViewById(R.id.blur_item);
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder {

        public XCRoundColorView colorView;

        public ColorHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(context,55), ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(layoutParams);
            colorView = (XCRoundColorView) itemView.findViewById(R.id.color_item);
        }
    }

    /**
     * Resets the shared selection to the blur tile at position 0. It does not notify any adapter,
     * so lists already on screen keep their old highlight until they rebind.
     */
    public static void iniSelectPos() {
        selectPos = 0;
    }


    public interface BackgroundAdapterListener{
        void onClick(BackgroundRes res);
        void onClickBlur();
    }
}
