/*
 * Shows one sticker category as a three-column grid of thumbnails read from the app's assets, and
 * passes a tapped sticker's full bitmap to the host. newInstance stores the category number,
 * sticker count and base folder in the arguments, and onCreate reads them back. onCreateView then
 * decodes every thumbnail up front for the adapter. A tap logs a Flurry event, decodes the same
 * asset again with BitmapFactory and calls onStickerClickTest on the host, which onAttach requires
 * to implement StickerClickListener.
 */
package com.calviro.photofunnybaby.stickers;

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
import com.calviro.photofunnybaby.utils.Common;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerPGFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    public static final String STICKER_CATEGORIES = "STICKER_CATEGORIES";
    public static final String STICKER_COUNT = "STICKER_COUNT";
    public static final String STICKER_FOLDER = "STICKER_FOLDER";

    private int categories;
    private StickerClickListener stickerClickListener;
    private GridLayoutManager gridLayoutManager;
    /**
     * Column count for the grid; it is set here and never changed.
     */
    private int spanCount = 3;
    private int stickersCount;
    private String stickersFolder;

    public StickerPGFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            stickerClickListener = (StickerClickListener) activity;
        } catch (ClassCastException castException) {
            /** The hosting activity does not implement the listener interface */
            throw new ClassCastException(activity.toString() + " must implement onFragmentChangeListener");
        }
    }


    /**
     * Use this factory rather than the empty constructor: the system recreates fragments with
     * their arguments, and onCreate reads its values only from there.
     */
    public static StickerPGFragment newInstance(int categories, int stickersCount, String stickersFolder) {
        Bundle args = new Bundle();
        args.putInt(STICKER_CATEGORIES, categories);
        args.putInt(STICKER_COUNT, stickersCount);
        args.putString(STICKER_FOLDER, stickersFolder);
        StickerPGFragment fragment = new StickerPGFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, and a stickersCount of 0 yields an
        // empty grid.
        if (getArguments() != null) {
            categories = getArguments().getInt(STICKER_CATEGORIES);
            stickersCount = getArguments().getInt(STICKER_COUNT);
            stickersFolder = getArguments().getString(STICKER_FOLDER);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);

        RecyclerView recyclerViewStickerPacks = view.findViewById(R.id.rvEmoji);

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerViewStickerPacks.setLayoutManager(gridLayoutManager);

        StickerPGFragmentAdapter adapter = new StickerPGFragmentAdapter(initStickerList());
        recyclerViewStickerPacks.setAdapter(adapter);

        return view;
    }

    private List<Bitmap> initStickerList() {
        List<Bitmap> stickerList = new ArrayList<>();
        // Paths take the form <folder>/c_<category>/<n>.png with n starting at 1; for example,
        // category 2 with a count of 3 reads c_2/1.png, c_2/2.png and c_2/3.png. Unreadable assets
        // leave null entries, which show as empty cells.
        for (int i = 1; i <= stickersCount; i++) {
            stickerList.add(getBitmapFromAssetScale(getContext(), stickersFolder + "/c_" + categories + "/" + i + ".png"));
        }
        return stickerList;
    }

    private Bitmap getBitmapFromAssetScale(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            // Open errors are printed and yield null rather than an exception.
            InputStream istr = assetManager.open(filePath);
            bitmap = Common.decodeSampledBitmap(istr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the asset without sampling options for the copy sent to the host, and returns null
     * when the asset cannot be opened.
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
     * Inner, non-static class, so click handlers can read the fragment's listener, category and
     * folder.
     */
    public class StickerPGFragmentAdapter extends RecyclerView.Adapter<StickerPGFragmentAdapter.ViewHolder> {
        List<Bitmap> stickerList;

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgSticker;

            ViewHolder(View itemView) {
                super(itemView);

                imgSticker = itemView.findViewById(R.id.imgSticker);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stickerClickListener != null) {
                            int stickerN = getLayoutPosition() + 1;
                            Map<String, String> articleParams = new HashMap<>();
                            // The parameter joins the category and the 1-based sticker number, so
                            // the seventh sticker of category 2 logs 2_7.
                            articleParams.put("categoryN_stickerN", Integer.toString(categories) + "_" + Integer.toString(stickerN));
                            FlurryAgent.logEvent("Sticker_Click", articleParams);

                            // The layout position is converted to the same 1-based file number as
                            // in initStickerList, and the host gets a newly decoded bitmap, not
                            // the thumbnail.
                            stickerClickListener.onStickerClickTest(getBitmapFromAsset(getContext(), stickersFolder + "/c_" + categories + "/" + (getLayoutPosition() + 1) + ".png"));
                        }
                    }
                });
            }
        }

        StickerPGFragmentAdapter(List<Bitmap> stickerList) {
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
            // Uses the preloaded thumbnail, so binding reads no assets.
            holder.imgSticker.setImageBitmap(stickerList.get(position));
        }

        @Override
        public int getItemCount() {
            return stickerList.size();
        }
    }
}
