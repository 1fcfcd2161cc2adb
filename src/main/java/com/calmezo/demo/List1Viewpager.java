/*
 * Hosts a ViewPager with two tabs and a floating button that opens a two-item menu. onCreateView
 * inflates the layout, wires the main button and builds the tab titles. onResume then builds the
 * pages: NoteFinder or AllClass for the first tab, chosen by the "free" setting, and Tomato for
 * the second. It rebuilds them only when that setting changes. The main button toggles the menu
 * with animations, tracked by hasShow. Picking a menu item closes the menu and either shows a
 * photo-source dialog that opens AddNote or opens ChoseExamClass.
 */
package com.calmezo.demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager中显示的几个页面
 */
public class List1Viewpager extends Fragment implements View.OnClickListener {

    /**
     * True while the menu is open; it is flipped right after the matching animation is started.
     */
    private boolean hasShow = false;
    private ImageButton floatingActionButton, floatingActionButton01, floatingActionButton02;
    private ImageView buttonBackground;
    private View v;
    private ViewPager viewPager;
    private List<Fragment> listFragment;
    private List<String> pagerTitle;
    /**
     * Last "free" value used to build the pages; starting at -1 makes the first onResume build
     * them for any stored value other than -1.
     */
    private int intNum = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载视图
        v = inflater.inflate(R.layout.activity_list1_viewpager, container, false);
        floatingActionButton = (ImageButton) v.findViewById(R.id.button0);
        floatingActionButton01 = (ImageButton) v.findViewById(R.id.button1);
        floatingActionButton02 = (ImageButton) v.findViewById(R.id.button2);
        buttonBackground = (ImageView) v.findViewById(R.id.buttonBackground);
        //按钮点击事件
        click();
        //初始化数据
        initVal();
        // By the time onResume runs, listFragment and viewPager exist, because initVal ran above.
        return v;
    }

    /**
     * 初始化数据
     */
    private void initVal() {
        //定义fragment集合(保存fragment)
        listFragment = new ArrayList<Fragment>();
        // Only the empty list and the titles are made here. The pages are added in onResume so
        // they can follow the "free" setting.
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) v.findViewById(R.id.pagerTab);
        //设置标签栏颜色
        pagerTabStrip.setBackgroundColor(0xFF2196F3);
        pagerTabStrip.setTextColor(0xFFFFFFFF);
        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTabIndicatorColor(0xFFFFFFFF);
        //定义标题集合
        pagerTitle = new ArrayList<String>();
        //添加标题项
        pagerTitle.add("错题本");
        // The two titles match the two fragments onResume adds, in the same order.
        pagerTitle.add("考试训练法");
    }

    /**
     * 在onResume中初始化控件（按照是否为免费用户）
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        //初始化加载信息（防重复操作）(按照是否为免费用户)
        if (intNum != settings.getInt("free", 0)) {
            intNum = settings.getInt("free", 0);
            // Clearing before refilling keeps the list at two pages. When the setting changes from
            // 0 to 1, for example, NoteFinder is dropped and AllClass and Tomato are added.
            if (listFragment.size() != 0) {
                listFragment.clear();
            }
            // A value of 0, which is also the default when unset, gives NoteFinder. Any other
            // value gives AllClass.
            if (settings.getInt("free", 0) == 0) {
                NoteFinder noteFinder = new NoteFinder();
                listFragment.add(noteFinder);
            } else {
                AllClass allClass = new AllClass();
                listFragment.add(allClass);
            }
            Tomato tomato = new Tomato();
            // The adapter built next is new on every rebuild and uses the child fragment manager,
            // because the pages live inside this fragment.
            listFragment.add(tomato);
            //创建Fragment适配器
            MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), listFragment, pagerTitle);
            //设置数据
            viewPager.setAdapter(myFragmentPagerAdapter);
        }
    }

    /**
     * 添加按钮监听事件
     */
    private void click() {
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickEvent attaches the child listeners each time the menu opens, so the
                // children have no listener before the first open.
                if (hasShow) {
                    floatButtonAnimation_reverse();
                    hasShow = false;
                } else {
                    floatButtonAnimation();
                    clickEvent();
                    hasShow = true;
                }
            }
        });
    }

    /**
     * 按钮打开动画
     */
    private void floatButtonAnimation() {

        // The background grows only horizontally, from zero width to full, about a pivot 80 px
        // right of and below the main button's position. With the button at x=900, the pivot is at
        // x=980.
        ObjectAnimator animatorBg = ObjectAnimator.ofFloat(buttonBackground, "scaleX", 0, 1);
        animatorBg.setDuration(200);
        buttonBackground.setPivotX(floatingActionButton.getX() + 80);
        buttonBackground.setPivotY(floatingActionButton.getY() + 80);
        animatorBg.setInterpolator(new OvershootInterpolator());
        animatorBg.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                buttonBackground.setVisibility(View.VISIBLE);
                floatingActionButton01.setVisibility(View.VISIBLE);
                floatingActionButton02.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The close icon replaces the tool icon only after the background finishes
                // growing.
                floatingActionButton.setBackgroundResource(R.drawable.fab_tool_close);
            }
        });

        // Rotates the main button to 225 degrees; the closing animation starts at that same angle
        // and returns to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(floatingActionButton, "rotation", 0, 225);
        animator.setDuration(300);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();

        // Both children slide left by a share of the main button's x. With x=900, button01 moves
        // to translationX -600 and button02 to -300, so button01 ends twice as far left.
        ObjectAnimator animator01 = ObjectAnimator.ofFloat(floatingActionButton01, "translationX", -floatingActionButton.getX() * 2 / 3);
        AnimatorSet animatorSet01 = new AnimatorSet();
        animatorSet01.playTogether(animator01);
        animatorSet01.setDuration(300);
        animatorSet01.setInterpolator(new BounceInterpolator());

        ObjectAnimator animator02 = ObjectAnimator.ofFloat(floatingActionButton02, "translationX", -floatingActionButton.getX() / 3);
        AnimatorSet animatorSet02 = new AnimatorSet();
        animatorSet02.playTogether(animator02);
        animatorSet02.setDuration(300);
        animatorSet02.setInterpolator(new BounceInterpolator());

        // Shown at once rather than waiting for the background's start callback, which sets the
        // same visibility again.
        floatingActionButton01.setVisibility(View.VISIBLE);
        floatingActionButton02.setVisibility(View.VISIBLE);

        animatorBg.start();
        animatorSet01.start();
        animatorSet02.start();
    }

    /**
     * 按钮关闭动画
     */
    private void floatButtonAnimation_reverse() {
        // Shrinks the background back to zero width about the pivot set by the last opening.
        ObjectAnimator animatorBg = ObjectAnimator.ofFloat(buttonBackground, "scaleX", 1, 0);
        animatorBg.setDuration(200);
        animatorBg.setInterpolator(new OvershootInterpolator());
        animatorBg.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                buttonBackground.setVisibility(View.GONE);
                // Runs when the 200 ms background shrink ends, while the children's 300 ms slides
                // are still running, so the children disappear before they reach translationX 0.
                floatingActionButton01.setVisibility(View.GONE);
                floatingActionButton02.setVisibility(View.GONE);
                floatingActionButton.setBackgroundResource(R.drawable.fab_tool);
            }
        });

        ObjectAnimator animator = ObjectAnimator.ofFloat(floatingActionButton, "rotation", 225, 0);
        animator.setDuration(300);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();

        // Giving only the end value animates from the child's current translationX back to 0.
        ObjectAnimator animator01 = ObjectAnimator.ofFloat(floatingActionButton01, "translationX", 0);
        AnimatorSet animatorSet01 = new AnimatorSet();
        animatorSet01.playTogether(animator01);
        animatorSet01.setDuration(300);
        animatorSet01.setInterpolator(new BounceInterpolator());

        ObjectAnimator animator02 = ObjectAnimator.ofFloat(floatingActionButton02, "translationX", 0);
        AnimatorSet animatorSet02 = new AnimatorSet();
        animatorSet02.playTogether(animator02);
        animatorSet02.setDuration(300);
        animatorSet02.setInterpolator(new BounceInterpolator());

        animatorBg.start();
        animatorSet01.start();
        animatorSet02.start();
    }

    /**
     * 给子按钮添加事件
     */
    private void clickEvent() {
        floatingActionButton02.setOnClickListener(this);
        floatingActionButton01.setOnClickListener(this);
    }

    /**
     * onClick点击事件
     */
    @Override
    public void onClick(View v) {
        //关闭浮动按钮动画
        floatButtonAnimation_reverse();
        // Any child tap closes the menu first, so hasShow is reset here the same way the main
        // button resets it.
        hasShow = false;
        switch (v.getId()) {
            case R.id.button1: //拍照或选择图片
                ChoseMethodAlert();
                break;
            case R.id.button2: //选择班级
                startActivity(new Intent(getActivity(), ChoseExamClass.class));
                // Uses a zoom-in enter animation and no exit animation.
                getActivity().overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                break;
        }
    }

    /**
     * 直接打开相机或者本地相册的对话框
     */
    private void ChoseMethodAlert() {
        //实例化自定义对话框
        View choseMethod = LayoutInflater.from(getActivity()).inflate(R.layout.activity_chose_method, null);
        //实例化构造器
        AlertDialog.Builder methodBuilder = new AlertDialog.Builder(getActivity());
        //设置View
        methodBuilder.setView(choseMethod);
        //显示Dialog
        final AlertDialog alertDialog = methodBuilder.show();
        Window window = alertDialog.getWindow();
        // Gravity is set on the window of the dialog that was just shown, which places it at the
        // bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        TextView takephoto = (TextView) choseMethod.findViewById(R.id.takePhoto);
        TextView chosephoto = (TextView) choseMethod.findViewById(R.id.chosePhoto);
        takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoIntent = new Intent(getActivity(), AddNote.class);
                // "photo" is 0 for the takePhoto option and 1 for chosePhoto in the handler below;
                // "class" is "0" in both.
                photoIntent.putExtra("photo", 0);
                photoIntent.putExtra("class", "0");
                startActivity(photoIntent);
                getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
                // Dismissed after AddNote starts, so the bottom dialog is gone when the user comes
                // back.
                alertDialog.dismiss();
            }
        });
        chosephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoIntent = new Intent(getActivity(), AddNote.class);
                photoIntent.putExtra("photo", 1);
                photoIntent.putExtra("class", "0");
                startActivity(photoIntent);
                getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
                alertDialog.dismiss();
            }
        });
    }

}
