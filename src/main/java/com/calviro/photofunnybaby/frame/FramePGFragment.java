/*
 * Shows a three-column grid of the 54 frame images bundled under assets/frame and hands the chosen
 * frame to the hosting activity. When the view is created, every thumbnail is decoded through
 * Common.decodeSampledBitmap and held in the adapter's list. A tap decodes the same asset again
 * with BitmapFactory and passes that bitmap to the host's onFrameClickTest. The host must
 * implement StickerClickListener, which onAttach enforces, and each tap is also logged to Flurry.
 */
package com.calviro.photofunnybaby.frame;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calviro.photofunnybaby.R;
import com.calviro.photofunnybaby.stickers.StickerClickListener;
import com.calviro.photofunnybaby.utils.Common;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FramePGFragment extends Fragment {

    private static final int SPAN_COUNT = 3;
    /**
     * Frames are read as frame/1.png through frame/54.png; assets numbered higher are never
     * listed.
     */
    private static final int FRAMES_COUNT = 54;
    private StickerClickListener frameClickListener;

    public FramePGFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails unless the activity implements StickerClickListener, and the rethrown
        // exception stops the attach.
        try {
            frameClickListener = (StickerClickListener) activity;
        } catch (ClassCastException castException) {
            /** The hosting activity does not implement the listener interface */
            throw new ClassCastException(activity.toString() + " must implement onFragmentChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);

        RecyclerView recyclerViewStickerPacks = view.findViewById(R.id.rvEmoji);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        recyclerViewStickerPacks.setLayoutManager(layoutManager);

        FramePGFragmentAdapter adapter = new FramePGFragmentAdapter(initStickerList());
        recyclerViewStickerPacks.setAdapter(adapter);

        return view;
    }

    private List<Bitmap> initStickerList() {
        List<Bitmap> stickerList = new ArrayList<>();
        // Numbering starts at 1, so list index i-1 holds frame/i.png; an asset that fails to open
        // leaves a null entry, which shows as an empty cell.
        for (int i = 1; i <= FRAMES_COUNT; i++) {
            stickerList.add(getBitmapFromAssetScale(getContext(), "frame/" + i + ".png"));
        }
        return stickerList;
    }

    private Bitmap getBitmapFromAssetScale(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            // Errors opening the asset are printed, and the method returns null instead of
            // throwing.
            InputStream istr = assetManager.open(filePath);
            bitmap = Common.decodeSampledBitmap(istr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the asset without sampling options, unlike the thumbnail path, and returns null when
     * the asset cannot be opened.
     */
    private Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Inner, non-static class, so its click handler can reach the fragment's listener, context and
     * decoding helper.
     */
    public class FramePGFragmentAdapter extends RecyclerView.Adapter<FramePGFragmentAdapter.ViewHolder> {
        List<Bitmap> stickerList;

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgSticker;

            ViewHolder(View itemView) {
                super(itemView);

                imgSticker = itemView.findViewById(R.id.imgSticker);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (frameClickListener != null) {
                            // Layout position 0 maps to frame 1, matching the numbering in
                            // initStickerList; for example, the fifth cell logs frameN 5 and sends
                            // frame/5.png.
                            int frameN = getLayoutPosition() + 1;
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("frameN", Integer.toString(frameN));
                            FlurryAgent.logEvent("Frame_Click", articleParams);

                            // The host receives a newly decoded bitmap, not the cached thumbnail.
                            frameClickListener.onFrameClickTest(getBitmapFromAsset(getContext(), "frame/" + (getLayoutPosition() + 1) + ".png"));
                        }
                    }
                });
            }
        }


        FramePGFragmentAdapter(List<Bitmap> stickerList) {
            this.stickerList = stickerList;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Binds the thumbnail decoded earlier, so scrolling reads no assets.
            holder.imgSticker.setImageBitmap(stickerList.get(position));
        }

        @Override
        public int getItemCount() {
            return stickerList.size();
        }

    }
}
