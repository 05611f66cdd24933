/*
 * Runs a four-digit keypad screen that sets a new password, checks the old one before allowing a
 * change, or checks it to unlock, depending on the "isExitPass" and "mIsSetPass" intent extras.
 * Digits from the grid fill four PasswordShowView slots in order, counted by mPos, and the delete
 * button empties them from the right. Setting takes two presses of the sure button: the first
 * keeps the entry, the second compares the repeat and writes it to shared preferences. Checks run
 * as soon as the fourth digit lands, and a shake animation's end callback clears the slots and
 * reports a failure.
 */
package com.selrorex.onemms.theme.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.ui.conversationlist.PrivatedConversationListActivity;
import com.selrorex.onemms.util.ObjectAnimatorUtil;

public class PasswordSettingAcivity extends BugleActionBarActivity{
    private ImageView mDelete;
    private GridView mNumberGv;
    private NumberAdapter mAdapter;
    private TextView mSure;
    private TextView mEnter;
    private ImageView mSoundCheckIv;
    private PasswordShowView mShowPassword1;
    private PasswordShowView mShowPassword2;
    private PasswordShowView mShowPassword3;
    private PasswordShowView mShowPassword4;
    private LinearLayout mShowPasswordLayout;
    private DisplayMetrics mMetrics;
    private SharedPreferences mPrefs;
    /**
     * Preferences file and key under which the four-digit string is kept; the setting path writes
     * this key and both check paths read it.
     */
    private final String PASSWORD_FILE="private_box_password_file";
    private final String SAVE_PASSWORD = "save_password";
    /**
     * True unless the caller passes false for "mIsSetPass". Together with mIsExitPass it picks the
     * mode: exit false means setting, exit true with this true checks the old password before a
     * change, and exit true with this false checks it to unlock.
     */
    private boolean mIsSetPass;
    private int[] mNumbers;
    /**
     * Number of filled slots, from 0 to 4. Slot number mPos is the last filled one, so delete
     * clears slot mPos and the next digit goes into slot mPos+1.
     */
    private int mPos = 0;
    private String mPassStr;
    /**
     * 0 before the first sure press and 1 after it, and it never returns to 0. A failed repeat
     * therefore keeps the first entry in mPassStr and only asks for the repeat again.
     */
    private int mClickSureFre = 0;
    private ObjectAnimator mAroundJitterAnimator;
    private ObjectAnimator mDefaultAnimator;
    private SoundPool mSoundPool;
    private int mKeySoundId;
    /**
     * Failed unlock attempts; the shake's end callback finishes the screen when this reaches 3.
     */
    private int mVerifyPassFre = 0;
    /**
     * Set only when an unlock succeeds for a caller that passed "from_conversation", so finish()
     * does not report failure to that caller.
     */
    private boolean mEqualPasswordSuccess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_password_setting);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        mPrefs = getSharedPreferences(PASSWORD_FILE,Context.MODE_PRIVATE);  
        // Allows at most one stream, so at most one key sound plays at a time.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        // The returned id is kept for the play() call made on each key press while sound is
        // switched on.
        mKeySoundId = mSoundPool.load(this, R.raw.sound_iphone, 1);
        // Both extras must be read before initView, which chooses the prompt text and the sure
        // button's visibility from them.
        mIsSetPass = getIntent().getBooleanExtra("mIsSetPass", true);
        mIsExitPass = getIntent().getBooleanExtra("isExitPass", false);
        initView();
        initAnimator();
        setSureListener();
        setDeleteListener();
        setGridViewItemListener();
        setSoundCheckChangedListener();
        // Twelve cells in keypad order. The adapter hides the -1 cells, leaving 0 in the middle of
        // the bottom row.
        mNumbers = new int[] {1,2,3,
                              4,5,6,
                              7,8,9,
                              -1,0,-1} ;
        mAdapter = new NumberAdapter(PasswordSettingAcivity.this,mNumbers);
        mNumberGv.setAdapter(mAdapter);
    }
    
    private boolean mIsExitPass;
    private void initView(){
        mEnter = (TextView) findViewById(R.id.enter_tv);
        mSure = (TextView) findViewById(R.id.sure_tv);
        mSoundCheckIv  = (ImageView) findViewById(R.id.sound_check);
        mSoundCheckIv.setSelected(false);
        mDelete = (ImageView) findViewById(R.id.delete_iv);
        mShowPasswordLayout = (LinearLayout) findViewById(R.id.show_pass_ll);
        mShowPassword1 = (PasswordShowView) findViewById(R.id.show_pass_1);
        mShowPassword2 = (PasswordShowView) findViewById(R.id.show_pass_2);
        mShowPassword3 = (PasswordShowView) findViewById(R.id.show_pass_3);
        mShowPassword4 = (PasswordShowView) findViewById(R.id.show_pass_4);
        mNumberGv = (GridView) findViewById(R.id.numbers_gv);
        // While checking, the sure button stays hidden because the check runs on the fourth digit;
        // only setting needs the button.
        if (mIsExitPass) {
            mSure.setVisibility(View.GONE);
            if (mIsSetPass) {
                mEnter.setText(getResources().getString(R.string.enter_old_pass));
            } else {
                mEnter.setText(getResources().getString(R.string.please_enter_password));
            }
        } else {
            mSure.setVisibility(View.VISIBLE);
            mEnter.setText(getResources().getString(R.string.please_set_password));
        }
        mMetrics = getResources().getDisplayMetrics();
        int width = mMetrics.widthPixels;
        // Sizes scale from screen width, multiplying before dividing to keep integer precision. At
        // 1080 px wide, each slot, the delete icon and the sure width get 1080*7/54 = 140 px.
        int showPasswordLength = width*7/54;
        mShowPassword1.getLayoutParams().width = showPasswordLength;
        mShowPassword1.getLayoutParams().height = showPasswordLength;
        mShowPassword2.getLayoutParams().width = showPasswordLength;
        mShowPassword2.getLayoutParams().height = showPasswordLength;
        mShowPassword3.getLayoutParams().width = showPasswordLength;
        mShowPassword3.getLayoutParams().height = showPasswordLength;
        mShowPassword4.getLayoutParams().width = showPasswordLength;
        mShowPassword4.getLayoutParams().height = showPasswordLength;
        mDelete.getLayoutParams().width = showPasswordLength;
        mDelete.getLayoutParams().height = showPasswordLength;
        mSure.getLayoutParams().width = showPasswordLength;
        // At 1080 px the spacing is 1080*2/27 = 80 and each key is 1080*5/27 = 200, the size
        // NumberAdapter gives each cell. The grid is then 200*3+2*80 = 760 wide and 200*4+3*80 =
        // 1040 tall: three columns by four rows with the spacing between them.
        int numberGvSpace = width*2/27;
        mNumberGv.setHorizontalSpacing(numberGvSpace);
        mNumberGv.setVerticalSpacing(numberGvSpace);
        mNumberGv.getLayoutParams().width = (width*5/27)*3+2*numberGvSpace;
        mNumberGv.getLayoutParams().height = (width*5/27)*4+3*numberGvSpace;
        
        // Gaps of width/54 (20 px at 1080) go on both sides of slot 2 and on the right of slot 3,
        // spacing the four slots evenly. The casts require LinearLayout parents.
        int space = width/54;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mShowPassword2.getLayoutParams();
        params.setMargins(space, 0, space, 0);
        mShowPassword2.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mShowPassword3.getLayoutParams();
        params1.setMargins(0, 0, space, 0);
        mShowPassword3.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mNumberGv.getLayoutParams();
        params2.setMargins(0, numberGvSpace, 0, 0);
        mNumberGv.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mEnter.getLayoutParams();
        params3.setMargins(0,0,0, numberGvSpace);
        mEnter.setLayoutParams(params3);
    }
    
    private void initAnimator() {
        // Shakes the row of slots with amplitude 10 after a wrong entry. The reset waits for the
        // end callback, so the digits stay visible during the shake.
        mAroundJitterAnimator = ObjectAnimatorUtil.aroundJitterAnimator(mShowPasswordLayout, 10);
        mAroundJitterAnimator.setDuration(400);
        mAroundJitterAnimator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                clearPasswordSet();
                // In unlock mode the third failure closes the screen. The counter is incremented
                // before start(), so this check sees the current attempt.
                if (!mIsSetPass) {
                    Toast.makeText(PasswordSettingAcivity.this, R.string.enter_pass_fail, Toast.LENGTH_SHORT).show();
                    if (3 == mVerifyPassFre) {
                        finish();
                    }
                } else {
                    Toast.makeText(PasswordSettingAcivity.this, R.string.enter_pass_fail, Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });
        // Same animation with amplitude 0, started when the old password matches. Its end callback
        // clears the slots and asks for the new password, and from then on the screen works in
        // setting mode.
        mDefaultAnimator = ObjectAnimatorUtil.aroundJitterAnimator(mShowPasswordLayout, 0);
        mDefaultAnimator.setDuration(400);
        mDefaultAnimator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                clearPasswordSet();
                mEnter.setText(getResources().getString(R.string.please_change_password));
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });
    }

    private void setSureListener(){
        mSure.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Presses with fewer than four digits do nothing.
                if(4 == mPos){
                    if(0 == mClickSureFre){
                        mClickSureFre = 1;
                        mPassStr = mShowPassword1.getmText()+mShowPassword2.getmText()+mShowPassword3.getmText()+mShowPassword4.getmText();
                        mEnter.setText(getResources().getString(R.string.re_enter_password));
                        // Clearing after the first press lets the same slots take the repeat.
                        clearPasswordSet();
                    } else if(1 == mClickSureFre){
                        String passAgain = mShowPassword1.getmText()+mShowPassword2.getmText()+mShowPassword3.getmText()+mShowPassword4.getmText();
                        if(TextUtils.equals(mPassStr, passAgain)){
                            // commit writes synchronously, so the new value is stored before
                            // finish() closes the screen.
                            mPrefs.edit().putString(SAVE_PASSWORD, mPassStr).commit();
                            Toast.makeText(PasswordSettingAcivity.this, R.string.set_pass_succ, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(PasswordSettingAcivity.this, R.string.set_pass_fail, Toast.LENGTH_SHORT).show();
                            clearPasswordSet();
                        }
                    }
                }
            }
        });
    }
    
    
    private void setDeleteListener(){
        mDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clears the rightmost filled slot. With nothing entered (mPos 0), the default
                // branch only keeps mPos at 0.
                switch (mPos) {
                case 1:
                    mPos--;
                    mShowPassword1.setmText("");
                    break;
                case 2:
                    mPos--;
                    mShowPassword2.setmText("");
                    break;
                case 3:
                    mPos--;
                    mShowPassword3.setmText("");
                    break;
                case 4:
                    mPos--;
                    mShowPassword4.setmText("");
                    break;
                default:
                    mPos = 0;
                    break;
                }
                
            }
        });
    }
    
    private void setGridViewItemListener(){
        mNumberGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Incrementing first makes mPos name the slot this digit fills. A fifth press
                // falls to default, which sets mPos back to 4 and leaves the four digits
                // unchanged.
                mPos++;
                switch (mPos) {
                case 1:
                    mShowPassword1.setmText(String.valueOf(mNumbers[position]));
                    break;
                case 2:
                    mShowPassword2.setmText(String.valueOf(mNumbers[position]));
                    break;
                case 3:
                    mShowPassword3.setmText(String.valueOf(mNumbers[position]));
                    break;
                case 4:
                    mShowPassword4.setmText(String.valueOf(mNumbers[position]));
                    // Checks fire on the fourth digit with no sure press. In setting mode the sure
                    // listener does the work instead.
                    if (mIsExitPass) {
                        String passStr = mShowPassword1.getmText() + mShowPassword2.getmText()
                                + mShowPassword3.getmText() + mShowPassword4.getmText();
                        if (mIsSetPass) {
                            if (TextUtils.equals(passStr, mPrefs.getString(SAVE_PASSWORD, ""))) {
                                // Turning mIsExitPass off switches the screen to setting mode.
                                // Later fourth digits are no longer checked, and the now-visible
                                // sure button starts the two-step set.
                                mIsExitPass = false;
                                mSure.setVisibility(View.VISIBLE);
                                mDefaultAnimator.start();
                            } else {
                                mSure.setVisibility(View.GONE);
                                mAroundJitterAnimator.start();
                            }
                        } else {
                            if (TextUtils.equals(passStr, mPrefs.getString(SAVE_PASSWORD, ""))) {
                                // Without "from_conversation" the private list opens directly.
                                // With it, the flag lets finish() skip the failure result, so the
                                // caller gets the default result.
                                if (!getIntent().getBooleanExtra("from_conversation", false)) {
                                    Intent intent = new Intent(PasswordSettingAcivity.this, PrivatedConversationListActivity.class);
                                    intent.putExtra("isNullPass", false);
                                    startActivity(intent);
                                } else {
                                    mEqualPasswordSuccess = true;
                                }
                                finish();
                            } else {
                                mVerifyPassFre++;
                                mAroundJitterAnimator.start();
                            }
                        }
                    }
                    break;
                default:
                    mPos = 4;
                    break;
                }
                // The key sound plays for every grid press, including presses past the fourth
                // digit, at low volume and double playback rate.
                if (mSoundCheckIv.isSelected()) {
                    mSoundPool.play(mKeySoundId,0.15f,0.15f,1,0, 2.0f);
                }
            }
        });
    }
    
    private void setSoundCheckChangedListener(){
        mSoundCheckIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mSoundCheckIv.isSelected()) {
                    mSoundCheckIv.setSelected(false);
                } else {
                    mSoundCheckIv.setSelected(true);
                }
            }
        });
    }
    
    /**
     * Supplies keypad cells from the int array it is given; getItem returns the boxed int and the
     * id is the position.
     */
    private class NumberAdapter extends BaseAdapter {
        private int[] mData;
        private Context mContext;
        
        public NumberAdapter(Context context,int[] data) { 
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.password_number_item, parent,false);
                holder.mNumber = (TextView) convertView.findViewById(R.id.password_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each cell is resized on every bind to width*5/27, matching the grid sizing in
            // initView.
            int itemWidth = mMetrics.widthPixels*5/27;
            holder.mNumber.getLayoutParams().width = itemWidth;
            holder.mNumber.getLayoutParams().height = itemWidth;
            // Negative entries are drawn as hidden cells, so the -1 values in the array become
            // gaps.
            if (mData[position] >= 0) {
                holder.mNumber.setVisibility(View.VISIBLE);
                holder.mNumber.setText(String.valueOf(mData[position]));
            } else {
                holder.mNumber.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        private class ViewHolder{
            TextView mNumber;
        }
    }
    
    /**
     * Empties the entry only. mPassStr and mClickSureFre are untouched, so the two-step set keeps
     * its progress.
     */
    private void clearPasswordSet() {
        mPos = 0;
        mShowPassword1.setmText("");
        mShowPassword2.setmText("");
        mShowPassword3.setmText("");
        mShowPassword4.setmText("");
    }
    
    @Override
    public void finish() {
        // Callers that passed "from_conversation" get RESULT_FIRST_USER on every finish() except
        // after a successful unlock, including the close after three failures and after setting a
        // password.
        if (!mEqualPasswordSuccess && getIntent().getBooleanExtra("from_conversation", false)) {
            setResult(RESULT_FIRST_USER);
        }
        super.finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNumbers = null;
        mAdapter = null;
        mShowPassword1 = null;
        mShowPassword2 = null;
        mShowPassword3 = null;
        mShowPassword4 = null;
        if (mAroundJitterAnimator != null) {
            // Without its listeners, the cancel does not run the end callback on the views
            // released above.
            mAroundJitterAnimator.removeAllListeners();
            mAroundJitterAnimator.cancel();
        }
        mAroundJitterAnimator = null;
        if (mDefaultAnimator != null) {
            mDefaultAnimator.removeAllListeners();
            mDefaultAnimator.cancel();
        }
        mDefaultAnimator = null;
        // Frees the pool's loaded sound; onDestroy must stay the last use of mSoundPool.
        mSoundPool.release();
        mSoundPool = null;
    }
    
}
