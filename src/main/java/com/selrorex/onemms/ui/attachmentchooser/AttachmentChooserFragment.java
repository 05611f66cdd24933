/*
 * Lists the draft's attachments as checkable picture rows, all checked at first. On confirm, it
 * removes each unchecked position from the list getAttachments returns, then tells the host. The
 * adapter holds a copy, so the rows stay as they are while the removal happens. Positions must
 * still line up with the draft's list at confirm time, and setConversationId must come before the
 * view is created, since both steps look the draft up by that id.
 */
package com.selrorex.onemms.ui.attachmentchooser;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.data.DraftMessageData;
import com.selrorex.onemms.datamodel.data.MessagePartData;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft's attachments, each checked; those the user unchecks are dropped on confirm.
 */
public class AttachmentChooserFragment extends Fragment {
    public interface AttachmentChooserFragmentHost {
        void onConfirmSelection();
    }

    private String mConversationId;
    private AttachmentChooserFragmentHost mHost;
    private ListView mList;

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public void setHost(AttachmentChooserFragmentHost host) {
        mHost = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attachment_chooser_fragment, container, false);
        mList = (ListView) view.findViewById(R.id.attachment_list);
        List<MessagePartData> attachments = DraftMessageData.get(mConversationId).getAttachments();
        final int size = getResources().getDimensionPixelSize(R.dimen.attachment_preview_size);
        // Each row shows the attachment's picture, as the compose box's strip does.
        mList.setAdapter(new ArrayAdapter<MessagePartData>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<MessagePartData>(attachments)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                // The stock row text is cleared, so only the picture marks each attachment.
                row.setText("");
                BitmapDrawable picture = new BitmapDrawable(getResources(), getItem(position).loadBitmap(getContext()));
                // Bounds are set by hand because setCompoundDrawables draws nothing without them;
                // every picture is a square of attachment_preview_size.
                picture.setBounds(0, 0, size, size);
                row.setCompoundDrawables(picture, null, null, null);
                return row;
            }
        });
        for (int i = 0; i < attachments.size(); i++) {
            // Every row starts checked, so confirming without changes keeps all attachments.
            mList.setItemChecked(i, true);
        }
        view.findViewById(R.id.confirm_attachments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        return view;
    }

    private void confirmSelection() {
        List<MessagePartData> attachments = DraftMessageData.get(mConversationId).getAttachments();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        // Walking from the end keeps the indexes of rows not yet visited valid. For example, with
        // three attachments and rows 0 and 1 unchecked, removing index 1 and then index 0 leaves
        // only the third.
        for (int i = attachments.size() - 1; i >= 0; i--) {
            // A position missing from the checked array counts as unchecked and is removed.
            if (!checked.get(i)) {
                attachments.remove(i);
            }
        }
        // The host is optional; without one the removal still happens.
        if (mHost != null) {
            mHost.onConfirmSelection();
        }
    }
}
