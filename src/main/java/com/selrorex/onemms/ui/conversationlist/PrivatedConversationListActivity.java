/*
 * Shows the private-box conversation list and gates it with a password kept in a private
 * SharedPreferences file. onCreate attaches the archived-list fragment, builds a non-cancelable
 * prompt offering to set a password, and shows it only when the launching intent marks the
 * password as empty and the first-enter flag is still true. onDestroy writes that flag as false,
 * so later launches skip the prompt. Once onStop has cleared mIsActive while the app is in the
 * background, the next onResume launches PasswordSettingAcivity for a result if a password is
 * saved, and a RESULT_FIRST_USER result finishes this activity.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.action.UpdateConversationArchiveStatusAction;
import com.selrorex.onemms.theme.ui.PasswordSettingAcivity;
import com.selrorex.onemms.util.DebugUtils;

/**
 * This activity will show the list of conversations in the private box.
 */
public class PrivatedConversationListActivity extends AbstractConversationListActivity {
    /**
     * Source of the cursor that onUnarchiveAllConversation walks.
     */
    private ConversationListFragment mConversationListFragment;
	private final String PASSWORD_FILE = "private_box_password_file";
    /**
     * Opened in onCreate and nulled in onDestroy, so onCreateOptionsMenu depends on onCreate
     * having run.
     */
    private SharedPreferences mPrefs;
    private final String FIRST_ENTER = "first_enter_private_box";
    private final String SAVE_PASSWORD = "save_password";
    /**
     * Defaults to true when the key has never been written.
     */
    private boolean isFirstEnter;
    /**
     * Read from the "isNullPass" extra, defaulting to false, and passed on negated as
     * "isExitPass".
     */
    private boolean mNullPass;
    
    private AlertDialog mShowSetPassDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArchiveMode = false;
        onApplyTheme();
        mPrefs = getSharedPreferences(PASSWORD_FILE, MODE_PRIVATE);
        isFirstEnter = mPrefs.getBoolean(FIRST_ENTER, true);
        mNullPass = getIntent().getBooleanExtra("isNullPass", false);// pass state
        // A recreated activity gets its list fragment back from the saved state.
        mConversationListFragment = (ConversationListFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (mConversationListFragment == null) {
            mConversationListFragment = ConversationListFragment.createArchivedConversationListFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, mConversationListFragment)
                    .commit();
        } else {
            // The restored private list was attached before mArchiveMode was cleared above.
            mArchiveMode = true;
        }
        // Must run before the show call, because mShowSetPassDialog is only assigned inside
        // createDialog.
        createDialog();
        if (mNullPass && isFirstEnter) {
        	mShowSetPassDialog.show();
		}
        
    }

    /**
     * Builds the prompt without showing it; setCancelable(false) means only the two buttons close
     * it, and each button dismisses it first.
     */
    private void createDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.prompt).setMessage(R.string.whether_set_pass).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if (mShowSetPassDialog != null) {
    				mShowSetPassDialog.dismiss();
				}
    		}
    	}).setPositiveButton(R.string.requires_sms_permissions_close_button, new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if (mShowSetPassDialog != null) {
    				mShowSetPassDialog.dismiss();
				}
    			Intent intent = new Intent(PrivatedConversationListActivity.this, PasswordSettingAcivity.class);
    			// True when a password already exists, that is, when the caller did not flag it as
    			// empty.
    			intent.putExtra("isExitPass", !mNullPass);
    			intent.putExtra("mIsSetPass", true);
    			startActivity(intent);
    			
    		}
    	}).setCancelable(false);
    	
    	mShowSetPassDialog = builder.create();
    }
    
    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
    }

    @Override
    protected void updateActionBar(final ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.item_privatebox));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.archived_conversation_action_bar_background_color_dark)));
        actionBar.show();
        super.updateActionBar(actionBar);
    }

    @Override
    public void onBackPressed() {
        // In select mode, back leaves multi-select unless isShowSvForMultiSelectActionModeCallback
        // returns true, in which case the press is consumed without further action.
        if (isInConversationListSelectMode()) {
            if (!isShowSvForMultiSelectActionModeCallback()) {
                exitMultiSelectState();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates this menu only when the superclass reports no menu of its own, and always
        // returns true so the menu is displayed.
        if (!super.onCreateOptionsMenu(menu)) {
            getMenuInflater().inflate(R.menu.archived_conversation_list_menu, menu);

            // Debug options are only shown when debugging is enabled.
            final MenuItem item = menu.findItem(R.id.action_debug_options);
            if (item != null) {
                final boolean enableDebugItems = DebugUtils.isDebugEnabled();
                item.setVisible(enableDebugItems).setEnabled(enableDebugItems);
            }
            final MenuItem setPassItem = menu.findItem(R.id.set_pass);
            // The same item reads "set" when no password is saved and "change" otherwise.
            if (TextUtils.isEmpty(mPrefs.getString(SAVE_PASSWORD, ""))) {
				setPassItem.setTitle(R.string.set_pass);
			} else {
				setPassItem.setTitle(R.string.change_pass);
			}
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_debug_options) {
            onActionBarDebug();
        } else if (menuItem.getItemId() == android.R.id.home) {
            onActionBarHome();
        } else if (menuItem.getItemId() == R.id.set_pass) {
        	// Sends the same extras as the prompt's positive button.
        	Intent intent = new Intent(this, PasswordSettingAcivity.class);
        	intent.putExtra("isExitPass", !mNullPass);
        	intent.putExtra("mIsSetPass", true);
        	startActivity(intent);
		} else if (menuItem.getItemId() == R.id.clean_all) {
			onUnarchiveAllConversation();
		} else {
            return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }
    
    
    /**
     * A null or empty cursor leaves every conversation untouched.
     */
    private void onUnarchiveAllConversation() {
        // Moves every conversation in the list out of the private box.
        if (mConversationListFragment != null) {
            
            final Cursor cursor = mConversationListFragment.getCursor();
            if(cursor != null && cursor.getCount()>0){
                // The cursor may sit at any row, so it is rewound first; the earlier count check
                // guarantees that the do-while has a first row to read.
                cursor.moveToFirst();
                do{
                    // Column 0 holds the conversation id.
                    final String conversationId = cursor.getString(0);
                    UpdateConversationArchiveStatusAction.unarchiveConversation(conversationId);
                }
                while(cursor.moveToNext());
            }
            
        }
    }
    
    @Override
    public void onActionBarHome() {
        // Up navigation behaves exactly like back, so it also leaves select mode first.
        onBackPressed();
    }

    @Override
    public boolean isSwipeAnimatable() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is reset before finishing, so one request closes only one resumed
        // instance.
        if(sNeedFinish){
            sNeedFinish = false;
            finish();
        }
        // Refreshes the set/change password title after returning from the password screen.
        supportInvalidateOptionsMenu();
        // mIsActive starts true, so the first resume after onCreate never asks for the password.
        if (!mIsActive) {
			showPasswordSettingActivity();
		}
    }
    
    /**
     * 显示 设置密码界面
     */
    private void showPasswordSettingActivity(){
    	// Set back to true before launching, so later resumes do not ask again until onStop clears
    	// it.
    	mIsActive = true;
    	SharedPreferences prefs = getSharedPreferences(PASSWORD_FILE, MODE_PRIVATE);
    	String savePassword = prefs.getString(SAVE_PASSWORD, "");
    	// With no saved password, nothing is shown and the list stays open.
    	if (!TextUtils.isEmpty(savePassword)) {
    		Intent intent = new Intent(this, PasswordSettingAcivity.class);
    		intent.putExtra("mIsSetPass", false);
    		intent.putExtra("isExitPass", true);
    		intent.putExtra("from_conversation", true);
        	// onActivityResult does not check this request code.
        	startActivityForResult(intent, 10000);
		} 
    }
    
    /**
     * Public and static, so a true value here finishes the activity at its next resume.
     */
    public static boolean sNeedFinish = false;
    private boolean mIsActive = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER closes the private box; any other result leaves it open.
		if (resultCode == RESULT_FIRST_USER) {
			finish();
		} 
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing mIsActive only when the whole app has gone to the background means that moving
		// between the app's own screens does not trigger the password check.
		if (!BugleApplication.getAppContext().isAppOnForeground()) {
			mIsActive = false;
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShowSetPassDialog != null) {
			mShowSetPassDialog.dismiss();
		}
		mShowSetPassDialog = null;
		if (mPrefs != null) {
			// commit writes synchronously, so the next onCreate reads false and the prompt is not
			// shown again.
			mPrefs.edit().putBoolean(FIRST_ENTER, false).commit();
		}
		mPrefs = null;
	}
	
}
