/*
 * Builds one router list row by inflating the listitem layout into itself and caching its icons,
 * texts and click areas. The body and add-router areas share one click listener and carry the row
 * position as their view tag, which set_view_tag updates on each bind. The layout also acts as its
 * own touch listener on the body: it tints the background while pressed without consuming the
 * touch. The adapter calls the setters to fill in the name, address, status and icons.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorex.iuxlauncher.R;

public class RouterLinearLayout extends LinearLayout implements View.OnTouchListener {
    Context mContext;

    private int groupPosition; // 몇 번째에 있는 항목인지 가지고 있을 멤버
    // 이걸 클릭하는 이벤트가 발생했을 때 누가 클릭됐는지 확인하려면 필요

    ImageView micon;
    ImageView mActionIcon;

    TextView textView1, textView2;

    TextView textView_Status;

    LinearLayout LinearLayoutBackground;//색값 변경시켜야한다.
    LinearLayout LinearAddRouter;//추가해야하는 공유기를 눌렀을때 확인
    LinearLayout LinearListitemBody;//등록된 공유기를 눌렀을때 확인

    public static final int normal_color = Color.parseColor("#ffffff");
    /**
     * Eight hex digits are read as alpha then RGB, so the press highlight is partly transparent.
     */
    public static final int focus_color = Color.parseColor("#55d5e199");

    private View.OnClickListener mOnClickListener=null;


    /*
    주 생성자 오른쪽에 View.OnClickListener 쓰여 있는데
    이건 그 View.OnClickListener 형을 매개변수로 전달 받겠다는 의미
    인스턴스를 전달 받겠단 소리

    mContext = 부모 액티비티
    groupPosition = 그룹이 몇 번째에 있는지 받음
     */
    public RouterLinearLayout(Context pContext, View.OnClickListener pOnClickListener, int pGroupPosition)
    {
        super(pContext);
        mContext = pContext;
        mOnClickListener = pOnClickListener;
        groupPosition = pGroupPosition;

        init();
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views its children, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.listitem, this, true);

        micon = findViewById(R.id.imageView_listmain_icon);
        mActionIcon = findViewById(R.id.ImageView_ActionIcon);

        textView1 = findViewById(R.id.TextView_RouterName);
        textView2 = findViewById(R.id.TextView_IPAddr);

        textView_Status = findViewById(R.id.textView_Status);

        LinearAddRouter = findViewById(R.id.LinearAddRouter);
        // The tag starts as the constructor position, and set_view_tag overwrites it when the row
        // is bound.
        LinearAddRouter.setTag(groupPosition);
        LinearAddRouter.setOnClickListener(mOnClickListener);
        LinearListitemBody = findViewById(R.id.LinearListitemBody);
        LinearListitemBody.setTag(groupPosition);
        LinearListitemBody.setOnClickListener(mOnClickListener);
        LinearLayoutBackground = findViewById(R.id.LinearLayoutBackground);

        // Only the body gets the press highlight; the add-router area does not.
        LinearListitemBody.setOnTouchListener(this);
    }

    public void setNameText(String s)
    {
        textView1.setText(s);
    }

    public void setStatusText(int res,int color){
        textView_Status.setText(res);
        // Both arguments are resource ids: a string id and a color id.
        textView_Status.setTextColor(getResources().getColor(color));
    }

    public void setIPText(String s)
    {
        textView2.setText(s);
    }

    public void setMainIcon(int in)
    {
        micon.setImageResource(in);
    }

    public void setActionIcon(int res)
    {
        mActionIcon.setImageResource(res);
    }

    /**
     * The supported case shows the action icon, and the other two cases hide it. Any value other
     * than the three constants leaves the status text, color and icon visibility as they were.
     */
    public void setSupportAddrouter(int supportiux){
        switch(supportiux){
            case Constants.IUXSUPPORT_IMPOSSIBLE:
                textView_Status.setText("지원안함");
                textView_Status.setTextColor(getResources().getColor(R.color.color_light_gray));
                mActionIcon.setVisibility(GONE);
                break;
            case Constants.IUXSUPPORT_POSSIBLE:
                textView_Status.setText("등록");

                textView_Status.setTextColor(getResources().getColor(R.color.dark_green));
                mActionIcon.setVisibility(VISIBLE);
                break;
            case Constants.IUXSUPPORT_NEEDTOUPGRADE:
                textView_Status.setText("펌웨어 낮음");
                textView_Status.setTextColor(getResources().getColor(R.color.color_addrouter_upgradetext));
                mActionIcon.setVisibility(GONE);
                break;
        }
    }

    /**
     * Keeps both click areas tagged with the current adapter position after a recycled row is
     * rebound.
     */
    public void set_view_tag(int tag){
        LinearAddRouter.setTag(tag);
        LinearListitemBody.setTag(tag);
    }

    public void set_background_color(int color){
        LinearLayoutBackground.setBackgroundColor(color);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Down sets the highlight, and up or cancel restores normal_color; moves leave the color
        // unchanged.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                set_background_color(focus_color);
                break;
            default:
                break;
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                set_background_color(normal_color);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the body's click listener still fires.
        return false;
    }
}
