/*
 * Shows a single-choice list of fonts and reports the user's pick. onCreateView calls loadFonts,
 * which fills mFonts with a default entry, then each file in the assets fonts folder of this app
 * and, if reachable, of the external font package, or else one "more fonts" entry for that
 * package. A tap on an entry FontInfo reports as external opens the package's install page; any
 * other tap passes the entry's formatted path to the listener. The listener and package setters
 * shape the list only if called before the view is created. Each row is drawn in its own typeface
 * and checked when its formatted path equals the current font.
 */
package com.sms.common.fontpickermodule;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.common.utilsmodule.SuggestInfoUtils;
import com.selrorex.onemms.code.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The fonts to choose from: the system font, the fonts in the app's assets and in an installed
 * font package, and a way to get that package. The current font is checked.
 */
public class FontPickerFragment extends Fragment {
    /**
     * Assets subfolder scanned in both this app and the font package; each entry's path is this
     * folder plus the file name, e.g. "fonts/A.ttf".
     */
    private static final String FONT_DIR = "fonts";

    public interface FontPickerListener {
        void fontItemClick(String path);

        /**
         * Returning true hides that font; it is asked once per asset file while the list loads.
         */
        boolean isIgnoreFont(String pkgName, String curFontPath);
    }

    private FontPickerListener mListener;
    private String mExternalFontPkg;
    /**
     * Compared with each row's formatted path; null or empty means the default entry is the
     * checked one.
     */
    private String mCurrentFont;
    private String mSourceId;
    private final ArrayList<FontInfo> mFonts = new ArrayList<FontInfo>();
    private BaseAdapter mAdapter;

    public void setFontPickerListener(FontPickerListener listener) {
        mListener = listener;
    }

    public void setExternalFontApkPackName(String pkgName) {
        mExternalFontPkg = pkgName;
    }

    /**
     * Refreshes the checkmarks only if the list already exists; before that the value is simply
     * kept for the first getView.
     */
    public void setCurrentFont(String fontPath) {
        mCurrentFont = fontPath;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.font_picker_fragment, container, false);
        // Runs before the adapter is built, on every creation of the view.
        loadFonts(getActivity());
        mAdapter = new FontAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mFonts directly, since the list has no header rows.
                FontInfo font = mFonts.get(position);
                if (font.isExternalFont()) {
                    SuggestInfoUtils.goToInstallApk(getActivity(), mExternalFontPkg, getActivity().getPackageName(), mSourceId);
                } else if (mListener != null) {
                    mListener.fontItemClick(font.getFormatPath());
                }
            }
        });
        return list;
    }

    private void loadFonts(Context context) {
        // Cleared so a recreated view starts over instead of adding a second copy of every font.
        mFonts.clear();
        // The default entry is always the first row.
        mFonts.add(new FontInfo(context.getPackageName(), "default"));
        addAssetFonts(context, context.getPackageName());
        Context external = null;
        // A package context is tried only for an installed package; if creating it fails, the
        // placeholder below is added instead.
        if (mExternalFontPkg != null && SuggestInfoUtils.isApkInstalled(context, mExternalFontPkg)) {
            try {
                external = context.createPackageContext(mExternalFontPkg, 0);
            } catch (Exception e) {
                external = null;
            }
        }
        // With the package reachable its fonts are listed directly; when it is set but missing or
        // unreadable, one entry stands in for them.
        if (external != null) {
            addAssetFonts(external, mExternalFontPkg);
        } else if (mExternalFontPkg != null) {
            mFonts.add(new FontInfo(mExternalFontPkg, "more fonts"));
        }
    }

    private void addAssetFonts(Context context, String pkgName) {
        try {
            String[] names = context.getAssets().list(FONT_DIR);
            // A null result from AssetManager.list is treated like an empty folder.
            for (String name : names == null ? new String[0] : names) {
                String path = FONT_DIR + "/" + name;
                // Without a listener nothing is filtered out.
                if (mListener == null || !mListener.isIgnoreFont(pkgName, path)) {
                    mFonts.add(new FontInfo(pkgName, path));
                }
            }
        } catch (IOException e) {
            // A package without fonts adds none.
        }
    }

    private class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFonts.size();
        }

        @Override
        public Object getItem(int position) {
            return mFonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; text, typeface and checked state are all set again below,
            // so nothing carries over from the earlier row.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
            FontInfo font = mFonts.get(position);
            Typeface typeface = null;
            if (font.isDefaultFont()) {
                view.setText(R.string.font_default);
            } else if (font.isExternalFont()) {
                view.setText(R.string.font_more);
            } else {
                view.setText(font.getFontName());
                try {
                    // Fonts of this app load from its own assets; others need a context for their
                    // package, and any failure leaves the row in the default typeface.
                    Context context = font.getPkgName().equals(parent.getContext().getPackageName())
                            ? parent.getContext() : parent.getContext().createPackageContext(font.getPkgName(), 0);
                    typeface = Typeface.createFromAsset(context.getAssets(), font.mPath);
                } catch (Exception e) {
                    typeface = null;
                }
            }
            view.setTypeface(typeface);
            String path = font.getFormatPath();
            // With no current font the default row is checked; otherwise only rows whose formatted
            // path equals it exactly.
            boolean current = mCurrentFont == null || mCurrentFont.isEmpty() ? font.isDefaultFont() : path.equals(mCurrentFont);
            ((android.widget.Checkable) view).setChecked(current);
            return view;
        }
    }
}
