/*
 * Runs a bottom navigation bar: it stacks four inflated layouts in a FrameLayout and animates them
 * by stepping their bottom margins through a Handler. Button clicks notify an optional
 * NavigationOnClickListener, call closeLayout to toggle the bar, and start other activities from
 * the hosting Context. The bottom row rests at margin 0 (fully shown) or -60dp (only its top 20dp
 * visible), and a second row rises to 60dp above it. closeLayout and animEarnMoney compare margins
 * to these exact values, so mid-animation margins match no branch. animEarnMoney shows a
 * gained-amount text and a pig view that slides in, shakes, then hides.
 */
package com.atm.idea.widgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.atm.idea.activity.AccountManageActivity;
import com.atm.idea.activity.BillActivity;
import com.atm.idea.activity.MenuActivity;
import com.atm.idea.activity.SearchActivity;
import com.atm.idea.activity.ShopCarActivity;
import com.atm.idea.util.ScreenUtils;
import com.google.zxing.client.android.CaptureActivity;

/**
 *	下排button 导航栏
 */
@SuppressLint("HandlerLeak")
public class ATMFrameLayout extends FrameLayout {
	/**
	 * The b0 to b4 buttons come from viewBtnLayout and t0 to t2 from view2BtnLayout; initBtn looks
	 * them up and wires their clicks.
	 */
	private Button navigate_btn_b0,navigate_btn_b1,navigate_btn_b2,navigate_btn_b3,navigate_btn_b4;
	private Button navigate_btn_t0,navigate_btn_t1,navigate_btn_t2;
	private TextView navigate_text_addmoney;
	
	View viewBtnLayout;		//底部按钮
	View view2BtnLayout;	//充值、扫描按钮
	View view3TVLayout;		//加钱文字栏
	View view4PigLayout;	//小猪摇一摇
	/**
	 * Seconds left in the countdown driven by handler message 4. It is reset to 5 by the b2 and b4
	 * clicks and after the countdown fires.
	 */
	int time=5;
	/**
	 * Bottom row params, 80dp tall. bottomMargin 0 means fully shown and -60dp means lowered;
	 * messages 0 and 1 step between them.
	 */
	FrameLayout.LayoutParams params;
	FrameLayout.LayoutParams paramsTextView;
	/**
	 * Second row params. A bottomMargin of 0 is read as collapsed and 60dp as raised, by the b4
	 * click and by closeLayout.
	 */
	FrameLayout.LayoutParams paramsSec;//充值、扫描按钮
	private Context mCtx;
	RelativeLayout pigShakeView;
	FrameLayout.LayoutParams paramsPigShake;
	/**
	 * Message codes: -1 sets the step sizes, 0 raises and 1 lowers the bottom row, 2 raises and 3
	 * collapses the second row, and 4 ticks the countdown. Messages 0 to 3 resend themselves with
	 * a 1ms delay until their target margin is reached, so each one is a frame-by-frame slide.
	 */
	private Handler mHandler = new Handler() {
		int secTop =0;
		int secBottom=0;
		int speed=0;
        int firstBotttom=0;
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // initView queues this first, so it runs before any click or delayed message; until
            // then speed is 0 and a slide would never move.
            case -1:
            	secTop=ScreenUtils.dp2px(60);
            	secBottom=-ScreenUtils.dp2px(60);
            	firstBotttom=-ScreenUtils.dp2px(60);
                speed=ScreenUtils.dp2px(15);
                break;
			case 0:
        		// With speed 15dp, a slide from -60dp reaches 0 in four steps. The clamp pins the
        		// margin at exactly 0, which the equality checks elsewhere rely on.
        		params.bottomMargin+=speed;
        		if (params.bottomMargin>=0) {//下排按钮全部弹出
        			params.bottomMargin=0;
        			paramsSec.bottomMargin=0;
        			view2BtnLayout.setLayoutParams(paramsSec);
        			view2BtnLayout.setVisibility(View.GONE);
        			paramsTextView.bottomMargin=secTop;//密宝栏回到top
            		view3TVLayout.setLayoutParams(paramsTextView);
				}
				viewBtnLayout.setLayoutParams(params);
				if (params.bottomMargin<0) {
					this.sendEmptyMessageDelayed(0, 1);
				} 
                break;
			case 1:
				// On the first step of a lowering, the second row is snapped down to -60dp and
				// hidden, and the text bar drops back to 40dp.
				if (paramsSec.bottomMargin!=secBottom) {//第二排按钮全收起（上二）
            		paramsSec.bottomMargin=secBottom;
                    view2BtnLayout.setLayoutParams(paramsSec);
                    view2BtnLayout.setVisibility(View.GONE);
                    
                    paramsTextView.bottomMargin=ScreenUtils.dp2px(40);
            		view3TVLayout.setLayoutParams(paramsTextView);//2btn收起，密宝栏往下滑
				}
        		// Steps down by 15dp and clamps at -60dp, so four steps take the row from 0 to the
        		// exact lowered value.
        		params.bottomMargin-=speed;
				if (params.bottomMargin<=firstBotttom) {
					params.bottomMargin=firstBotttom;
					paramsSec.bottomMargin=secTop;
					paramsSec.bottomMargin=0;
				}
				viewBtnLayout.setLayoutParams(params);
				// After every step the second row's margin field is left at 0, the value that b4
				// and closeLayout read as collapsed.
				paramsSec.bottomMargin=0;
				if (params.bottomMargin>firstBotttom) {
					this.sendEmptyMessageDelayed(1, 1);
				}
                break;
			case 2://慢慢升起二排
				// Steps up from the current margin, e.g. 0 to 60dp in four 15dp steps. The text
				// bar moves to 100dp once the top is reached.
				paramsSec.bottomMargin+=speed;
				if (paramsSec.bottomMargin>=secTop) {
					paramsSec.bottomMargin=secTop;
					paramsTextView.bottomMargin=ScreenUtils.dp2px(100);//密宝栏升到顶部
            		view3TVLayout.setLayoutParams(paramsTextView);
				}
				view2BtnLayout.setLayoutParams(paramsSec);
				if (paramsSec.bottomMargin<secTop) {
					this.sendEmptyMessageDelayed(2, 1);
				}
				
				break;
			case 3://慢慢取消第二排
				// Steps down to 0, e.g. from 60dp in four steps. At 0 the text bar returns to 60dp
				// and the row is hidden.
				paramsSec.bottomMargin-=speed;
				if (paramsSec.bottomMargin<=0) {
					paramsSec.bottomMargin=0;
                    paramsTextView.bottomMargin=secTop;//密宝栏回到top
            		view3TVLayout.setLayoutParams(paramsTextView);
                    //第二排回到底部
                    view2BtnLayout.setVisibility(View.GONE);
				}
				view2BtnLayout.setLayoutParams(paramsSec);
				if (paramsSec.bottomMargin>0) {
					this.sendEmptyMessageDelayed(3, 1);
				}
				
				break;
			case 4:
				// Ticks once per second. Starting from 5, closeLayout runs about five seconds
				// after the b2 click that started the countdown.
				time--;
				if (time<=0) {
					closeLayout();
					time=5;
				}
				else{
					this.sendEmptyMessageDelayed(4, 1000);
				}
				break;
            default:
                break;
            }
        };
    };
	/**
	 * Two-argument constructor, as used for XML inflation. The click handlers cast mCtx to
	 * activity classes, so it is expected to be the hosting activity.
	 */
	public ATMFrameLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx=context;
		initView();
	}
	
	private NavigationOnClickListener mNaviOnClickListener;
	/**
	 * The listener receives 0 to 3 for b0 to b3 and 5 to 7 for t0 to t2. b4 does not notify it.
	 */
	public interface NavigationOnClickListener {
		void onClick(int which);
	}
	public void setmNavigationOnClickListener(
			NavigationOnClickListener l) {
		this.mNaviOnClickListener = l;
	}


	@SuppressLint("InflateParams")
	private void initView() {//initLayout
		LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// base_layout is attached directly. The other four are inflated with no parent, so the
		// code supplies their sizes and positions through the params built below.
		inflater.inflate(R.layout.base_layout,this);
		viewBtnLayout=inflater.inflate(R.layout.base_navigate, null);
		view2BtnLayout=inflater.inflate(R.layout.base_navigate2, null);
		view3TVLayout=inflater.inflate(R.layout.base_navigate3, null);
		view4PigLayout=inflater.inflate(R.layout.base_navigate4, null);
		navigate_text_addmoney=(TextView) view3TVLayout.findViewById(R.id.navigate_text_addmoney);
		// Initial state: bottom row lowered to -60dp, second row hidden below at -60dp, text bar
		// 40dp up.
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(80));
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.bottomMargin=-ScreenUtils.dp2px(60);
		paramsSec = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(60));
		paramsSec.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		paramsSec.bottomMargin=-ScreenUtils.dp2px(60);
		paramsTextView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(60));
		paramsTextView.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		paramsTextView.bottomMargin=ScreenUtils.dp2px(40);
		
		paramsPigShake = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(70));
		paramsPigShake.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		mHandler.sendEmptyMessage(-1);
		// The children are added after 200ms. FrameLayout draws later children on top, so the pig
		// is above the second row, which is above the bottom row and text bar.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ATMFrameLayout.this.addView(view3TVLayout,paramsTextView);//密宝栏
				ATMFrameLayout.this.addView(viewBtnLayout,params);//底部按钮
				ATMFrameLayout.this.addView(view2BtnLayout,paramsSec);//底部钱包扫描
				ATMFrameLayout.this.addView(view4PigLayout,paramsPigShake);//小猪铃铛
			}
		}, 200);
		
		initBtn();
	}
	/**
	 * Toggles the bar after 100ms: a raised second row collapses, a lowered bottom row rises, and
	 * a shown one lowers. A margin caught mid-slide matches none of the checks and nothing
	 * happens.
	 */
	private void closeLayout(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (paramsSec.bottomMargin==ScreenUtils.dp2px(60)) {//二排按钮出来了
					mHandler.sendEmptyMessage(3);//二排按钮慢慢取消
				}
				if (params.bottomMargin==-ScreenUtils.dp2px(60)) {//按钮在下面了
					mHandler.sendEmptyMessage(0);//底部按钮弹出
				}else
					if (params.bottomMargin==0) {//按钮是正常的
						mHandler.sendEmptyMessage(1);//底部按钮收起
					}

			}
		}, 100);
	}
	void initBtn(){//initOnClick
		navigate_btn_b0=(Button) viewBtnLayout.findViewById(R.id.navigate_main_btn);
		navigate_btn_b1=(Button) viewBtnLayout.findViewById(R.id.navigate_search_btn);
		navigate_btn_b2=(Button) viewBtnLayout.findViewById(R.id.navigate_center_btn);
		navigate_btn_b3=(Button) viewBtnLayout.findViewById(R.id.navigate_accout_btn);
		navigate_btn_b4=(Button) viewBtnLayout.findViewById(R.id.navigate_more_btn);
		navigate_btn_t0=(Button) view2BtnLayout.findViewById(R.id.navigate_chart_btn);
		navigate_btn_t1=(Button) view2BtnLayout.findViewById(R.id.navigate_saomiao_btn);
		navigate_btn_t2=(Button) view2BtnLayout.findViewById(R.id.navigate_kefu_btn);
		
		pigShakeView=(RelativeLayout) view4PigLayout.findViewById(R.id.shake_id);
		// Opens the menu screen unless already on it. A BaseActivity host applies the slide
		// transition and finishes itself, so screens are replaced rather than stacked.
		navigate_btn_b0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNaviOnClickListener != null){
					mNaviOnClickListener.onClick(0);
				}
				closeLayout();
				if (mCtx instanceof MenuActivity) {
					
				} else {
					Intent intent=new Intent(mCtx, MenuActivity.class);
					mCtx.startActivity(intent);
					if (mCtx instanceof BaseActivity) {
						((BaseActivity)mCtx).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
						((BaseActivity)mCtx).finish();
					}
				}
			}
		});
		
		navigate_btn_b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNaviOnClickListener != null){
					mNaviOnClickListener.onClick(1);
				}
				closeLayout();
				if (mCtx instanceof SearchActivity) {
				} else {
					Intent intent=new Intent(mCtx, SearchActivity.class);
					mCtx.startActivity(intent);
					if (mCtx instanceof BaseActivity) {
						((BaseActivity)mCtx).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
						((BaseActivity)mCtx).finish();
					}
					
				}
			}
		});
		
		navigate_btn_b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNaviOnClickListener != null){
					mNaviOnClickListener.onClick(2);
				}
				
				// Only acts while the bar is lowered. It raises the bar now through closeLayout
				// and starts the countdown that lowers it again after about five seconds.
				if (params.bottomMargin==-ScreenUtils.dp2px(60)) {
					time=5;
					mHandler.sendEmptyMessageDelayed(4, 1000);
					closeLayout();
				}
			}
		});
		
		navigate_btn_b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNaviOnClickListener != null){
					mNaviOnClickListener.onClick(3);
				}
				closeLayout();			
				if (mCtx instanceof AccountManageActivity) {
				} else {
					// From the bill screen, finishing it returns to whatever screen lies beneath
					// it instead of starting a new account screen.
					if (mCtx instanceof BillActivity) {
						((BillActivity)mCtx).finish();
						((BillActivity)mCtx).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					} else {
						Intent intent=new Intent(mCtx, AccountManageActivity.class);
						mCtx.startActivity(intent);
						if (mCtx instanceof BaseActivity) {
							((BaseActivity)mCtx).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							((BaseActivity)mCtx).finish();
						}
				}
				}
			}
		});
		
		navigate_btn_b4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting time restarts any running countdown, so the bar stays up for another
				// five seconds after this tap.
				time=5;
				if (paramsSec.bottomMargin==0) {//二排已收起
					view2BtnLayout.setVisibility(View.VISIBLE);
							mHandler.sendEmptyMessage(2);//二排按钮升起
				} else {//二排已升起
					mHandler.sendEmptyMessage(3);//二排按钮收起
				}

			}
		});
		
		navigate_btn_t0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNaviOnClickListener != null){
					mNaviOnClickListener.onClick(5);
				}
				closeLayout();
				Intent intent=new Intent(mCtx, ShopCarActivity.class);
				Bundle bundle=new Bundle();
				// The shopping car screen receives the extra "click" with value "another".
				bundle.putString("click", "another");
				intent.putExtras(bundle);
				mCtx.startActivity(intent);
				if (mCtx instanceof BaseActivity) {
					((BaseActivity) mCtx).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					((BaseActivity)mCtx).finish();
				}
			}
		});
		
		navigate_btn_t1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNaviOnClickListener != null){
					mNaviOnClickListener.onClick(6);
				}
				closeLayout();
				
				Log.e("aaa", "1");
				Intent intent = new Intent();
				Log.e("aaa", "2");
				intent.setAction("com.google.zxing.client.android.SCAN");
				intent.putExtra("CHARACTER_SET", "UTF-8");
				intent.putExtra("SCAN_WIDTH", 800);
				intent.putExtra("SCAN_HEIGHT", 600);
				Log.e("aaa", "3");
				// Launches the scanner for a result with request code 30, so the result arrives in
				// the host's onActivityResult. The host must be an ActionBarActivity for the cast
				// below.
				intent.setClass(getContext(), CaptureActivity.class);
				Log.e("aaa", "4");
				((ActionBarActivity) getContext()).startActivityForResult(
						intent, 30);
				Log.e("aaa", "5");
			}
		});
		
		navigate_btn_t2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNaviOnClickListener != null){
					mNaviOnClickListener.onClick(7);
				}
				closeLayout();
				// Places a call to the number in the navigation_kefu_tel string resource;
				// ACTION_CALL dials directly rather than opening the dialer.
				Intent intent=new Intent(android.content.Intent.ACTION_CALL,Uri.parse("tel:"+mCtx.getResources().getString(R.string.navigation_kefu_tel)));  
				mCtx.startActivity(intent);
			}
		});
	}
	
	/**
	 * 小猪进入动画，结束后摇一摇
	 *
	 */
	public void animPigIn(float fromYDelta,float toYDelta,long duration,final boolean pigBackFlag){
		// Deltas are fractions of the pig layout's own height, so 1.5f starts it one and a half
		// heights below its resting place.
		AnimationSet animationSet1 = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(  
        		  Animation.RELATIVE_TO_SELF, 0,  
        		  Animation.RELATIVE_TO_SELF, 0,  
        		  Animation.RELATIVE_TO_SELF, fromYDelta,
        		  Animation.RELATIVE_TO_SELF, toYDelta);
        ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the animation ending at offset 0 (toYDelta == 0) starts the shake. The (int)
				// cast also treats any toYDelta between -1 and 1 as final.
				if ((int)toYDelta==0) {//最终动画
					ATMFrameLayout.this.animShake(7,1,pigBackFlag);					
				}
			}
		});
        ta.setDuration(duration);  
        animationSet1.addAnimation(ta);  
        view4PigLayout.startAnimation(animationSet1);
	}
	
	public void animOut(float fromYDelta,final float toYDelta) {  
        AnimationSet animationSet1 = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(  
                  Animation.RELATIVE_TO_SELF, 0,  
                  Animation.RELATIVE_TO_SELF, 0,  
                  Animation.RELATIVE_TO_SELF, fromYDelta,
                  Animation.RELATIVE_TO_SELF, toYDelta);
        ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The recursion continues from toYDelta down to 1.0 (one view height below).
				// animShake calls this with (0, 1f), so that is a single 600ms slide before
				// hiding.
				if (toYDelta!=1) {
					animOut(toYDelta, 1f);
				} else {
					pigShakeView.setVisibility(View.GONE);//收回小猪
				}
				
			}
		});
        ta.setDuration(600);  
        animationSet1.addAnimation(ta);  
        animationSet1.setFillAfter(false);  
        view4PigLayout.startAnimation(animationSet1);
    }
	
	/**
	 * Slides the pig horizontally by 8% of its width, 100ms per leg. The sign of offset flips each
	 * leg, and reTime counts the legs down.
	 */
	private void animShake(final int reTime,final int offset,final boolean pigBackFlag) {
        AnimationSet animationSet1 = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(  
                  Animation.RELATIVE_TO_SELF,0,  
                  Animation.RELATIVE_TO_SELF, 0.08f*offset,  

                  Animation.RELATIVE_TO_SELF,0,  
                  Animation.RELATIVE_TO_SELF,0);
        ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting from reTime 7, this runs seven legs, about 700ms, alternating +8%, -8%,
				// and so on. fillAfter is false, so each leg snaps back before the next begins.
				int nextTime=reTime-1;
				if (nextTime>0) {
					animShake(nextTime,offset*-1,pigBackFlag);
				} else {
					// When the bar is lowered, the pig slides out, and the center button, hidden
					// by animEarnMoney, reappears 300ms later. Otherwise the pig is simply hidden
					// in place.
					if (pigBackFlag) {
						animOut(0, 1f);
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								navigate_btn_b2.setVisibility(View.VISIBLE);
							}
						}, 300);
					} else {
						pigShakeView.setVisibility(View.GONE);//收回小猪
					}
				}
			}
		});
        ta.setDuration(100);  
        animationSet1.addAnimation(ta);  
        animationSet1.setFillAfter(false);
        pigShakeView.startAnimation(animationSet1);
    }
	/**加钱*/
	private void animAddMoney(){
		// Moves the text up two of its own heights over 500ms, then hides it.
		AnimationSet animationSet1 = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(  
        		  Animation.RELATIVE_TO_SELF, 0,  
        		  Animation.RELATIVE_TO_SELF, 0,  
        		  Animation.RELATIVE_TO_SELF, 0,  
        		  Animation.RELATIVE_TO_SELF, -2);
        ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				navigate_text_addmoney.setVisibility(View.GONE);
			}
		});
        ta.setDuration(500);  
        animationSet1.addAnimation(ta);  
        animationSet1.setFillAfter(false);
        navigate_text_addmoney.startAnimation(animationSet1);
	}
	/**
	 * The amount is truncated, not rounded: 12.9 shows as "+12". If the bar is mid-slide, only the
	 * text is updated and nothing is animated.
	 */
	public void animEarnMoney(double num){
		navigate_text_addmoney.setText("+"+(int)num);
        // Bar fully shown: the text rises after 100ms, and the pig enters from 1.5 heights below
        // over 400ms, shakes, then hides in place.
        if (params.bottomMargin==0) {
        	navigate_text_addmoney.setVisibility(View.VISIBLE);
        	mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					animAddMoney();
				}
			}, 100);
        	
        	pigShakeView.setVisibility(View.VISIBLE);
        	animPigIn(1.5f, 0f, 400,false);
		}else
			if (params.bottomMargin==-ScreenUtils.dp2px(60)) {
				// Bar lowered: the center button is hidden while the pig enters from 0.7 heights
				// below over 300ms. The text appears at 200ms and rises at 300ms.
				pigShakeView.setVisibility(View.VISIBLE);
				navigate_btn_b2.setVisibility(View.GONE);
				animPigIn(0.7f,0f, 300,true);
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						navigate_text_addmoney.setVisibility(View.VISIBLE);
					}
				}, 200);
				 mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							animAddMoney();
						}
					}, 300);
        	
			}
	}
}
