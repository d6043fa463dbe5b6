/*
 * Base activity that tracks the fragments added through its helpers and routes Back presses. Back
 * goes to the most recently added visible fragment that implements OnBackPressedListener. When no
 * fragment handles it, a first press shows a toast and arms a two-second window, and a second
 * press inside that window finishes the activity and kills the process. A delayed Handler message
 * clears the armed flag when the window ends. The add and replace helpers build fragments by class
 * name, commit allowing state loss, and append each new fragment to the tracked list.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrorex.iuxlauncher.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Only grows: every fragment made by addFragmentForResponse or replaceFragment is appended and
     * never removed, and onBackPressed scans the list from the end.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private boolean isBackKeyPressed = false; // 백버튼이 눌러졌는지 여부를 기억하는 변수
    private long currentTimeByMillis = 0L; // 현재시간(timestamp값)

    private static final int MSG_TIMER_EXPIRED = 1;
    private static final int BACKKEY_TIMEOUT = 2; // 2초안에 백버튼 다시 눌러야됨
    private static final int MILLIS_IN_SEC = 1000;

    /**
     * Receives the delayed MSG_TIMER_EXPIRED from startTimer and disarms the double-press exit.
     */
    private Handler backTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMER_EXPIRED)
                isBackKeyPressed = false;    // isBackKeyPressed 초기화
        }
    };

    /**
     * Implemented by fragments that handle Back themselves; the activity passes itself so the
     * fragment can call backPressWithoutInterruption.
     */
    public interface OnBackPressedListener {
        void onBackPressed(BaseActivity ac);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        int count = fragments.size();
        // Scans newest first. Visible fragments without the listener are skipped, and the first
        // visible listener takes the press, so older fragments are not asked.
        while (--count >= 0) {
            Fragment fragment = fragments.get(count);
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof OnBackPressedListener) {
                    // OnBackPressedListener를 구현한 fragment가 백버튼 처리를 맡음.
                    ((OnBackPressedListener) fragment).onBackPressed(this);
                } else {
                    continue;
                }
                return;
            }
        }

        // Example: a first press at 10000 ms stores that time and schedules the reset for 12000
        // ms. A second press at 11500 passes the check, since 11500 <= 12000, and exits. If the
        // timer fires first, the flag is already false, and the next press starts over with a new
        // toast.
        if (isBackKeyPressed == false) {
            isBackKeyPressed = true;
            currentTimeByMillis = Calendar.getInstance().getTimeInMillis();
            String message = getResources().getString(R.string.BYE_PRESS_TWO_TOUCH_BACK_KEY);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            startTimer();
        } else {
            // Cleared before the time check, so a late second press only disarms, and the press
            // after it shows the toast again.
            isBackKeyPressed = false;
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime <= currentTimeByMillis + (BACKKEY_TIMEOUT * MILLIS_IN_SEC)) { // 2초 안에 다시 눌렀을때 Exit.
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Skips the fragment scan and the double-press rule and runs the default FragmentActivity back
     * handling, such as popping the back stack.
     */
    public void backPressWithoutInterruption() { // Fragment 처리 없이 기본 Backpress를 강제로 실행해야 할때.
        super.onBackPressed();
    }

    public void addFragmentForResponse(String name, String tag) {
        addFragmentForResponse(null, android.R.id.content, name, tag);
    }

    /**
     * Defaults: no back-stack name, request code 0, empty arguments and slide animations.
     */
    public void addFragmentForResponse(Fragment targetFragment, int frameId, String name, String tag) {
        addFragmentForResponse(targetFragment, frameId, name, tag, null, 0, new Bundle(), true);
    }

    public void addFragmentForResponse(Fragment targetFragment, int frameId, String name, String tag, Bundle args) {
        addFragmentForResponse(targetFragment, frameId, name, tag, null, 0, args, true);
    }

    public void addFragmentForResponse(Fragment targetFragment, int frameId, String name, String tag, String backStackTag, int reqCode) {
        addFragmentForResponse(targetFragment, frameId, name, tag, backStackTag, reqCode, new Bundle(), true);
    }

    /**
     * Instantiates the fragment by class name and links it to targetFragment with reqCode. It
     * hides the target so only the new fragment shows in frameId, then pushes the change onto the
     * back stack under backStackTag. The four animations cover enter, exit, and the reversed pair
     * used when the back stack pops.
     */
    public void addFragmentForResponse(Fragment targetFragment, int frameId, String name, String tag, String backStackTag, int reqCode, Bundle args, boolean showAnim) {
        Fragment newFragment = Fragment.instantiate(this, name);
        newFragment.setTargetFragment(targetFragment, reqCode);
        newFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (showAnim)
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        if (targetFragment != null)
            fragmentTransaction.hide(targetFragment);
        fragmentTransaction.add(frameId, newFragment, tag);
        fragmentTransaction.addToBackStack(backStackTag);
        fragmentTransaction.commitAllowingStateLoss();

        fragments.add(newFragment);
    }

    /**
     * Unlike the add helpers, this replaces whatever is in frameId, always animates, sets no
     * target fragment, and adds the change to the back stack without a name.
     */
    public void replaceFragment(int frameId, String name, String tag, Bundle args) {
        Fragment newFragment = Fragment.instantiate(this, name);
        newFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

        fragmentTransaction.replace(frameId, newFragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

        fragments.add(newFragment);
    }

    /**
     * The delay is BACKKEY_TIMEOUT * MILLIS_IN_SEC, that is 2 * 1000 = 2000 ms, the same window
     * onBackPressed checks against.
     */
    private void startTimer() {
        backTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACKKEY_TIMEOUT * MILLIS_IN_SEC);
    }


}
