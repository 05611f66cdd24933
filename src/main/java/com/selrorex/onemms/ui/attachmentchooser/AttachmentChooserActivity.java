/*
 * Shows the attachment chooser layout as a translucent, themed screen without an up arrow. When an
 * AttachmentChooserFragment attaches, the activity hands it the conversation id from the launching
 * intent's "conversation_id" extra and registers itself as host; when the fragment confirms a
 * selection, the activity returns RESULT_OK and closes.
 */
package com.selrorex.onemms.ui.attachmentchooser;

import android.app.Fragment;
import android.os.Bundle;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.util.Assert;

/**
 * Activity for choosing message attachments
 */
public class AttachmentChooserActivity extends BugleActionBarActivity
        implements AttachmentChooserFragment.AttachmentChooserFragmentHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_chooser_activity);
        setTranslucent(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        onApplyTheme();
    }

    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
    }

    @Override
    public void onAttachFragment(final Fragment fragment) {
        // Other fragment types are ignored.
        if (fragment instanceof AttachmentChooserFragment) {
            final String conversationId = getIntent().getStringExtra("conversation_id");
            // The launching intent must carry this extra, or the assertion fails here.
            Assert.notNull(conversationId);
            final AttachmentChooserFragment attachmentChooserFragment = (AttachmentChooserFragment) fragment;
            attachmentChooserFragment.setConversationId(conversationId);
            attachmentChooserFragment.setHost(this);
        }
    }

    @Override
    public void onConfirmSelection() {
        // No result intent is set, so the caller receives only the result code.
        setResult(RESULT_OK);
        finish();
    }
}
