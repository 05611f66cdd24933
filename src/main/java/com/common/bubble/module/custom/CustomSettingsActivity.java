/*
 * Builds a single-choice list of notification sounds with a silent entry first, checks the sound
 * whose uri was passed in, and on a tap returns the chosen name and uri as the result and closes.
 * The two lists run in parallel: one holds the names shown and the other the uri strings returned,
 * so both must grow together, index for index.
 */
package com.common.bubble.module.custom;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrorex.onemms.code.R;

import java.util.ArrayList;

/**
 * Chooses the notification sound: "silent" and the phone's notification sounds, the current one
 * checked (extras "ringtone_name" and "ringtone_uri_str"). The choice is returned in the same
 * extras, with an empty uri for silent.
 */
public class CustomSettingsActivity extends Activity {
    public static final String EXTRA_RINGTONE_NAME = "ringtone_name";
    public static final String EXTRA_RINGTONE_URI = "ringtone_uri_str";

    /**
     * Parallel to mUris: entry i of each describes the same row, and the adapter displays this
     * list.
     */
    private final ArrayList<String> mNames = new ArrayList<String>();
    private final ArrayList<String> mUris = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_settings_activity);
        setTitle(R.string.item_ringtone);
        mNames.add(getString(R.string.silent_ringtone));
        // The silent row stores an empty uri, which is also how an empty or missing incoming uri
        // selects it.
        mUris.add("");
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        while (cursor != null && cursor.moveToNext()) {
            mNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            mUris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
        }
        ListView list = (ListView) findViewById(R.id.ringtone_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mNames));
        String current = getIntent().getStringExtra(EXTRA_RINGTONE_URI);
        // An empty extra checks row 0. A uri that is not among the listed sounds gives -1 from
        // indexOf, so no row is checked.
        int checked = TextUtils.isEmpty(current) ? 0 : mUris.indexOf(current);
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both lists directly because the adapter was built from mNames
                // in the same order.
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_RINGTONE_NAME, mNames.get(position))
                        .putExtra(EXTRA_RINGTONE_URI, mUris.get(position)));
                finish();
            }
        });
    }
}
