/*
 * Runs a 30-card table: cards are dragged during a shuffle, gathered into one sideways stack, cut
 * into piles and fanned out, and then one is dragged onto a work bench that slides up from below
 * the screen. Two timers tick every 10 ms off the UI thread and touch no views; they post message
 * codes that the Handler acts on. The animation timer picks steps from the phase flags, and each
 * step method flips the flags that open the next phase. Only the setters set canCutCard or
 * canDealCard true, and animation needs startAnimationTimer.
 */
package com.mn.android.tarot.dealview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mn.android.tarot.R;
import com.mn.android.tarot.util.BitmapUtils;
import com.mn.android.tarot.util.DeviceUtils;
import com.mn.android.tarot.activity.ResultActivity;
import com.mn.android.tarot.activity.ShuffleActivity;
import com.mn.android.tarot.activity.callback.ShuffleCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DealCardLayout extends AbsoluteLayout {
	private LinearLayout workBench;

	/**
	 * Tags run 0 to cardCount-1; cutCards splits them into groups of ten by tag, so its piles fit
	 * exactly 30.
	 */
	private int cardCount=30;
	/**
	 * A shuffle drag moves at most cutLimit+1 cards under the finger per event; arrangeCards sets
	 * -1 so none move, and dealing sets 0.
	 */
	private int cutLimit=4;
	private TimerTask countdownTask,animTask;
	private Timer countdownTimer,animTimer;
	
	int touchStartX=0,touchStartY=0;
	int centerX=0,centerY=0;// 正中心点
	int topY=0,bottomY=0;
	int startX=0,startY=0;// 初始点
	float screenWidth=0,screenHeight=0;// 屏幕宽高	
	int pileLeftX=0,pileLeftY=0;// 堆叠点1
	int pileRightX=0,pileRightY=0;// 堆叠点2
	int moveCount=-1;
	/**
	 * The animation timer reads shuffling, canCutCard, canDealCard and tableMoving each tick;
	 * touch handling reads shuffling and dragEnabled.
	 */
	boolean shuffling=true,canCutCard=false,canDealCard=false,tableMoving=false,
			dragEnabled=false,pileMidDone=false,cutDone=false,xAligned=false,yAligned=false;
	/**
	 * These maps serve as sets of card tags (every value is 1); their sizes show when a group of
	 * ten, or all cards, reached the target. settledCards is reused by each phase and cleared
	 * between them.
	 */
	Map<Integer,Integer> pileLow=new HashMap<Integer,Integer>();
	Map<Integer,Integer> pileHigh=new HashMap<Integer,Integer>();
	Map<Integer,Integer> pileMid=new HashMap<Integer,Integer>();
	Map<Integer,Integer> settledCards=new HashMap<Integer,Integer>();	
	int moveStep=5,rotateStep=2;	
	private  int unusedIndex=-1,emptyOffsetY=0;
	double dealRadius=0;
	float density=0;
	/**
	 * The held card's start position and angle, restored on release; -1 and null mean nothing is
	 * held.
	 */
	int touchedIndex=-1,touchedOriginX=-1,touchedOriginY=-1,touchedDegrees=-1;
	CardView touchedCard=null;
	int timerTicks=0;
	boolean touchMoved=false;
	int countdown=10000;
	private ShuffleCallback listener;
	int cardSize[];
	int dealBaseY=0,dealOffsetY=0;
	private int dealIndex=0;
	private ImageView defaultCard;
	private Activity activity;

	private Handler handler;	

	/**
	 * Order matters: screen size feeds every position, the Handler must exist before the countdown
	 * posts to it, and the bench is added first so it is child 0 and the cards draw over it.
	 */
	public DealCardLayout(Activity activity) {
		super(activity);
		this.activity = activity;

		loadScreenSize(activity);

		createHandler();
		addWorkBench(activity);
		layoutCards(activity);
		startCountdown();		
	}

	private void loadScreenSize(Activity activity){
		density=DeviceUtils.getScreenDensity(activity);
		DisplayMetrics dm=new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void addWorkBench(Activity activity) {
		int[] benchSize = BitmapUtils.getBitmapSize(activity, R.drawable.deal_card_bg);
		int[] emptySize = BitmapUtils.getBitmapSize(activity, R.drawable.deal_card_empty);
		emptyOffsetY = (benchSize[1] - emptySize[1])/2;

		this.workBench = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.deal_card_work_bench, null);
		// y = screenHeight puts the bench just below the visible area; moveTable slides it up.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, (int) screenHeight);
		workBench.setLayoutParams(params);
		workBench.setTag(10000);
		this.addView(workBench);

		defaultCard = (ImageView) workBench.findViewById(R.id.ivDefaultCard);
		defaultCard.setOnClickListener(resultClickListener);
		
	}

	public void layoutCards(Activity activity) {
		// 布局所有卡牌
		cardSize = BitmapUtils.getBitmapSize(activity, R.drawable.card_0);//卡牌的实际大小

		// Example, 480x800 screen and 100x160 card: startX = 190, startY = 160 - 80 = 80, so the
		// stack's centre sits at 20% of the height.
		startX = (int) (screenWidth *0.5-cardSize[0]*0.5);//用于掷牌后集结摆放的起始点
		startY = (int) (screenHeight *0.2-cardSize[1]*0.5);

		centerX=(int) (screenWidth * 0.5-cardSize[0]* 0.5);
		centerY=(int) (screenHeight * 0.35);
		// topY uses the first centerY, 280 in the example: 280 - 200 - 80 = 0.
		topY=(int) (centerY - screenHeight * 0.25-cardSize[1]*0.5);

		// centerY is reassigned; bottomY and the shuffle bearings use this value, 120 in the
		// example, so bottomY = 320.
		centerY=(int) (screenHeight * 0.35 - cardSize[1]);
		bottomY=(int) (centerY + screenHeight * 0.25);

		pileLeftX=startX;// 堆叠的点1
		// Both pile points sit at startX: 80 + 160 - 25 = 215 and 215 + 135 = 350 in the example.
		pileLeftY=(int) (startY+cardSize[1]-cardSize[0]*0.25);
		pileRightX=startX;// 堆叠的点2
		pileRightY=(int) (pileLeftY+cardSize[1]-cardSize[0]*0.25);
		Log.v("test","iniX:"+startX+"|iniY:"+startY+"|centerX:"+centerX+"|centY:"+centerY+"|topY:"+topY+"|bottomY:"+bottomY+"|secY:"+pileLeftY+"|thrY:"+pileRightY);

		for (int i = 0; i < cardCount; i++) {
			CardView cv = new CardView(activity);
			cv.setLayoutParams(new AbsoluteLayout.LayoutParams(cardSize[0], cardSize[1], startX, startY));
			cv.setTag(i);
			this.addView(cv);
		}		
	}

	private void createHandler() {
		// A Handler made without a Looper binds to the creating thread, so view work happens on
		// the thread that built this layout: 101 to 104 step the phases, 105 reports progress, 106
		// ends the countdown.
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 101:
					arrangeCards();
					break;
				case 102:
					cutCards();
					break;
				case 103:
					dealCard();
					break;
				case 104:
					moveTable();
					break;
				case 105:
					if (listener != null) {
						listener.onProgress(countdown);						
					}
					break;
				// Cancelling the countdown stops further 105 and 106 posts; the animation timer
				// keeps running.
				case 106:
					touchMoved=false;
					if (listener != null) {
						listener.onShuffleComplete();
					}
					if (countdownTask != null) {
						countdownTask.cancel();
					}
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					break;
				}
			}
		};
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX=(int)event.getX();
		int touchY=(int)event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // touch point
			if (dragEnabled) {
				View v;
				// Scans from the last child, drawn on top, so the topmost card under the finger
				// wins; the first index equals the child count, where getChildAt gives null and
				// the instanceof test skips it.
				for (int i = this.getChildCount(); i >= 0; i--) {
					CardView cv = null;
					v = this.getChildAt(i);
					if (v instanceof CardView) {
						cv = (CardView) v;
					}
					if (cv != null) {
						int tag = (Integer) cv.getTag();
						AbsoluteLayout.LayoutParams lp = (LayoutParams) cv.getLayoutParams();
						int currentX = lp.x;
						int currentY = lp.y;
						if (touchX >= currentX && touchX <= currentX + cardSize[0]) {
							if (touchY >= currentY && touchY <= currentY + cardSize[1]) {
								touchedIndex=tag;
								touchedCard=cv;
								touchedOriginX=currentX;
								touchedOriginY=currentY;
								touchedDegrees=cv.getCurrentDegrees();
								// The held card, hit-tested by its unrotated box above, is turned
								// upright; ACTION_UP turns it back by the same amount.
								cv.rotate(-touchedDegrees);								
								break;
							}
						}
					}
				}				
				touchStartX=touchX;
				touchStartY=touchY;
			} else if (shuffling) {
				touchStartX=touchX;
				touchStartY=touchY;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release in the bottom quarter of the screen opens a web page in any phase.
			if(touchY>=screenHeight*0.75){
				Uri uri = Uri.parse("http://social.example/u/1000000000");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
			
			// A card let go elsewhere snaps back; one dropped on the slot had dragEnabled cleared,
			// so it stays hidden.
			if (dragEnabled) {
				if (touchedCard != null) {
					AbsoluteLayout.LayoutParams lp = (LayoutParams) touchedCard.getLayoutParams();
					lp.x=touchedOriginX;
					lp.y=touchedOriginY;
					touchedCard.setLayoutParams(lp);
					touchedCard.rotate(touchedDegrees);
				}
			}
			touchedDegrees=-1;
			touchedCard=null;
			touchedIndex=-1;
			touchedOriginX=-1;
			touchedOriginY=-1;
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoved=true;
			Log.v("test","ACTION_MOVE:"+touchMoved);
			if (dragEnabled) {
				if (touchedCard != null) {
					AbsoluteLayout.LayoutParams lp = (LayoutParams) touchedCard.getLayoutParams();
					int currentX = lp.x;
					int currentY = lp.y;

					// Deltas are per move event, as the start point is reset after each one.
					int dX = touchX - touchStartX;
					int dY = touchY - touchStartY;

					int intendedX = currentX + dX;
					int intendedY = currentY + dY;

					//防止竖首抛出屏外  
					if (!(intendedX > 0 && intendedX + cardSize[0] < (screenWidth-10))) {
						intendedX = currentX;
					}

					// y must stay strictly between topY and 60% of the height, 0 and 480 in the
					// example.
					if (intendedY <= topY || intendedY >= screenHeight*0.6) {
						intendedY = currentY;
					}
					// Drop zone: y within 20 px of the empty slot once the bench rests near 40%
					// height, and x from 30 px left to 35 px right of the screen centre minus half
					// the card height minus 5; that is 155 in the example, so 125 to 190.
					int calcY=(int) (screenHeight*0.4);//40%
					if (intendedY > calcY + emptyOffsetY-20
							&& intendedY < calcY + emptyOffsetY+20
							&& intendedX > (screenWidth/2 - cardSize[1]/2 - 5) - 30
							&& intendedX < (screenWidth/2 - cardSize[1]/2 - 5) + 35) {
						// The bench's default card replaces the dropped one and its click opens
						// the result; with dragging off and shuffling over, later moves do
						// nothing.
						defaultCard.setVisibility(VISIBLE);
						touchedCard.setVisibility(GONE);
						dragEnabled = false;
					}

					lp.x = intendedX;
					lp.y = intendedY;
					touchedCard.setLayoutParams(lp);		

				}
				touchStartX=touchX;
				touchStartY=touchY;
			} else {        		
				if (shuffling) {
					if (listener != null) {
						listener.hideHints();
						if (countdown > 0) {
							listener.onProgress(countdown);
						}
					}
					View v;
					// count is the number of cards moved in this event; each deeper card moves 10%
					// less, so on a 20 px drag the fifth (count 4) moves 20 * 0.6 = 12 px.
					for (int i = this.getChildCount(), count = 0; i >= 0; i--) {
						CardView cv = null;
						v = this.getChildAt(i);
						if (v instanceof CardView) {
							cv = (CardView) v;
						}

						if (cv != null) {
							AbsoluteLayout.LayoutParams lp = (LayoutParams) cv.getLayoutParams();
							int currentX = lp.x;
							int currentY = lp.y;
							if (touchX >= currentX && touchX <= currentX + cardSize[0]) {
								if (touchY >= currentY && touchY <= currentY + cardSize[1]) {
									if (count <= cutLimit) {					
										int dX = (int) ((touchX - touchStartX) * (1 - (count * 0.1)));
										int dY = (int) ((touchY - touchStartY) * (1 - (count * 0.1)));

										int intendedX = currentX + dX;
										int intendedY = currentY + dY;

										//防止卡片抛出屏外  
										if (!(intendedX > 0
												&& intendedX + cardSize[0] < (screenWidth-10))) {
											intendedX = currentX;
										}

										if (intendedY <= topY || intendedY >= bottomY) {
											intendedY = currentY;
										}						

										lp.x = intendedX;
										lp.y = intendedY;
										cv.setLayoutParams(lp);									

										// The card turns to the bearing of its new corner seen
										// from (centerX, centerY), clockwise from straight up; dY0
										// is flipped so it grows upwards.
										int dX0 = intendedX - centerX;
										int dY0 = centerY - intendedY;					
										int absdX = Math.abs(dX0);
										int absdY = Math.abs(dY0);
										double distance = distance(absdX, absdY);
										// asin gives the angle from vertical, and the branches
										// fold it into its quadrant (180 - angle lower right,
										// angle + 180 lower left, 360 - angle upper left).
										// Example: 30 px right and 30 px down gives 45, then 135.
										// On the point itself distance is 0, the result NaN, and
										// the int cast makes willRotate 0.
										double angle = Math.asin((absdX / distance)) * (180 / Math.PI);
										if (dX0 > 0 && dY0 < 0) {// 右下角的点
											angle = 180 - 90 - angle + 90;
										} else if (dX0 > 0 && dY0 == 0) {
											angle = 90;
										} else if (dX0 < 0 && dY0 < 0) {
											angle = angle + 180;
										} else if (dX0 == 0 && dY0 < 0) {
											angle = 180;
										} else if (dX0 < 0 && dY0 > 0) {
											angle = 180 - 90 - angle + 270;
										} else if (dX0 < 0 && dY0 == 0) {
											angle = 270;
										} else if (dX0 == 0 && dY0 > 0) {
											angle = 0;
										}

										// rotate is relative, so the difference from the stored
										// angle is passed.
										int willRotate = (int) (angle - cv.getCurrentDegrees());
										cv.rotate(willRotate);
										count += 1;
									}							
								}
							}
						}
					}				
					touchStartX=touchX;
					touchStartY=touchY;
					moveCount+=1;
				}
			}
			break;
		}
		return true;
	}

	View.OnClickListener resultClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			activity.finish();
			Intent intent = new Intent(activity, ResultActivity.class);
        	activity.startActivity(intent);	
		}
	};

	/**
	 * Several codes can be posted in one tick when flags overlap; the Handler runs them in the
	 * order sent.
	 */
	public void startAnimationTimer() {
		this.animTimer = new Timer();
		this.animTask = new TimerTask() {
			public void run() {
				if (shuffling) {
					Message message = new Message();
					message.what = 101;
					handler.sendMessage(message);
				}				
				if(canCutCard){
					Message message = new Message();
					message.what = 102;
					handler.sendMessage(message);
				}
				if(canDealCard){
					// Dealing posts on every tenth tick, about one card per 100 ms; timerTicks
					// advances only while dealing.
					if(timerTicks%10==0){
						Message message = new Message();
						message.what = 103;
						handler.sendMessage(message);	
					}
					timerTicks++;
				}
				if(tableMoving){
					Log.v("test","dealCardTimeCount:"+timerTicks);
					Message message = new Message();
					message.what = 104;
					handler.sendMessage(message);	
				}
			}
		};
		animTimer.schedule(animTask, 10, 10);
	}
	
	/**
	 * touchMoved is set by the first move and cleared only by 106, so after the first drag the
	 * 10000 ms run down at 10 per tick, 1000 ticks or about 10 s, whether or not the finger keeps
	 * moving.
	 */
	public void startCountdown() {
		this.countdownTimer = new Timer();
		this.countdownTask = new TimerTask() {
			public void run() {	
				if(touchMoved){
					countdown-=10;
					if(countdown <= 0){						
						Message message = new Message();
						message.what = 106;
						handler.sendMessage(message);					
						// Runs no more, so 106 is posted once even if the UI thread is slow to take it.
						cancel();
					}else{
						Message message = new Message();
						message.what = 105;
						handler.sendMessage(message);
					}
				}
			}
		};
		countdownTimer.schedule(countdownTask, 10, 10);
	}	

	@Override
	protected void onDetachedFromWindow() {
		// The screen is gone: both timers stop, so they no longer hold this layout and its activity.
		if (animTimer != null) {
			animTimer.cancel();
		}
		countdownTimer.cancel();
		super.onDetachedFromWindow();
	}

	public int[] getSize() {
		return (new int[] { topY, (int) (screenHeight*0.8) });
	}

	public void setInterface(ShuffleCallback cb) {
		this.listener = cb;
	}	

	/**
	 * One gathering tick: each unsettled card moves up to moveStep px per axis toward (startX,
	 * startY) and turns rotateStep degrees toward 90 or 270; one at the start point and at 90 or
	 * 270 is counted settled.
	 */
	private void arrangeCards() {
		View v;
		int countOfView = this.getChildCount();

		// Checked before the loop, so the shuffle ends on the tick after the last card settles.
		if (settledCards.size() == cardCount) {
			if (listener != null) {
				listener.onShuffleStart();
			}
			shuffling = false;
			cutLimit = -1;
		}

		for (int i = countOfView; i >= 0; i--) {
			v = this.getChildAt(i);
			if (v instanceof CardView) {
				CardView cv = (CardView) v;
				if (cv != null) {
					AbsoluteLayout.LayoutParams lp = (LayoutParams) cv.getLayoutParams();
					int currentX = lp.x;
					int currentY = lp.y;
					int currentDegrees = cv.getCurrentDegrees();
					Log.i("test","degree:" + currentDegrees);
					if (currentX == startX && currentY == startY) {// 如果坐标到了，检查角度
						if (currentDegrees == 90 || currentDegrees == 270) {// 如果已经是横跑，则跳过						
							int tag = (Integer) cv.getTag();
							settledCards.put(tag, 1);
							continue;
						}
					}

					int intendedX=currentX,intendedY=currentY;
					// Within moveStep the card snaps onto the target: 7 px away goes to 2, then to
					// 0.
					if (currentX - startX >= moveStep) {
						intendedX = currentX - moveStep;
					} else if (currentX - startX <= -moveStep) {
						intendedX = currentX + moveStep;
					} else {
						intendedX = startX;
					}

					if (currentY - startY >= moveStep) {
						intendedY = currentY - moveStep;
					} else if (currentY - startY <= -moveStep) {
						intendedY = currentY + moveStep;					
					} else {
						intendedY = startY;
					}

					lp.x = intendedX;
					lp.y = intendedY;
					cv.setLayoutParams(lp);

					if(currentDegrees==360){
						currentDegrees=0;
					}
					// Angles below 180 head for 90, the rest (360 counting as 0) for 270, always
					// turning forward and snapping when within rotateStep below: 89 turns 1 to 90,
					// while 100 keeps turning past 180 to 270.
					if(currentDegrees>=0&&currentDegrees<180){
						if(currentDegrees>=90-rotateStep&&currentDegrees<=90){
							if(currentDegrees!=90){
								cv.rotate(90-currentDegrees);	
							}							
						}else{
							cv.rotate(rotateStep);
						}						
					}else if(currentDegrees>=180&&currentDegrees<360){
						if(currentDegrees>=270-rotateStep&&currentDegrees<=270){
							if(currentDegrees!=270){
								cv.rotate(270-currentDegrees);	
							}							
						}else{
							cv.rotate(rotateStep);
						}						
					}

				}
			}
		}
	}

	/**
	 * One cutting tick. Until cutDone, cards move only in y, with x set straight to the pile x, in
	 * four steps each waiting for the group before: tags 20-29 to the first pile point, 10-19 to
	 * the second, 0-9 to the first, then 10-19 back to the first. Then all cards line up at
	 * startY, slide to x = 0 and turn to 45 degrees before dealing is prepared.
	 */
	private void cutCards() {
		View v;
		int countOfView=this.getChildCount();
		if (!cutDone) {
			for (int i = countOfView; i >= 0; i--) {
				v=this.getChildAt(i);
				if (v instanceof CardView) {
					CardView cv=(CardView) v;
					if(cv!=null){
						LayoutParams lp=(AbsoluteLayout.LayoutParams) cv.getLayoutParams();

						int currentX=lp.x;
						int currentY=lp.y;
						int tag=(Integer)cv.getTag();
						Log.v("text", "cutCard,tag:"+tag+"|curY:"+currentY);
						if(tag>=20){
							if(pileHigh.size()<10){
								if(currentX==pileLeftX&&currentY==pileLeftY){
									pileHigh.put(tag, 1);
									continue;
								}

								int targetX=pileLeftX;
								int targetY;
								if(currentY-pileLeftY>=moveStep){
									targetY=currentY-moveStep;
								}else if(currentY-pileLeftY<=-moveStep){
									targetY=currentY+moveStep;
								}else{
									targetY=pileLeftY;
								}								
								lp.x=targetX;
								lp.y=targetY;
								cv.setLayoutParams(lp);
							}
						}else if(tag<20&&tag>=10){
							if(!pileMidDone){
								if(pileMid.size()<10&&pileHigh.size()>=10){
									if(currentX==pileRightX&&currentY==pileRightY){
										pileMid.put(tag, 1);
										continue;
									}

									int targetX=pileRightX;
									int targetY;
									if(currentY-pileRightY>=moveStep){
										targetY=currentY-moveStep;
									}else if(currentY-pileRightY<=-moveStep){
										targetY=currentY+moveStep;
									}else{
										targetY=pileRightY;
									}	

									lp.x=targetX;
									lp.y=targetY;
									cv.setLayoutParams(lp);	
								}else if(pileMid.size()>=10){
									// Clearing lets the set count the same ten cards again on
									// their way back to the first point.
									pileMidDone=true;
									pileMid.clear();									
								}	
							}	

							if(pileMidDone&&pileLow.size()>=10&&pileMid.size()<10){
								if(currentX==pileLeftX&&currentY==pileLeftY){
									pileMid.put(tag, 1);
									continue;
								}

								int targetX=pileLeftX;
								int targetY;
								if(currentY-pileLeftY>=moveStep){
									targetY=currentY-moveStep;
								}else if(currentY-pileLeftY<=-moveStep){
									targetY=currentY+moveStep;
								}else{
									targetY=pileLeftY;
								}	

								lp.x=targetX;
								lp.y=targetY;
								cv.setLayoutParams(lp);	
							}else if(pileMid.size()>=10&&pileMidDone&&pileLow.size()>=10){
								cutDone=true;
								settledCards.clear();
							}	
						}else if(tag<10){
							if(pileLow.size()<10&&pileMidDone){
								if(currentX==pileLeftX&&currentY==pileLeftY){
									pileLow.put(tag, 1);
									continue;
								}

								int targetX=pileLeftX;
								int targetY;
								if(currentY-pileLeftY>=moveStep){
									targetY=currentY-moveStep;
								}else if(currentY-pileLeftY<=-moveStep){
									targetY=currentY+moveStep;
								}else{
									targetY=pileLeftY;
								}	

								lp.x=targetX;
								lp.y=targetY;
								cv.setLayoutParams(lp);	
							}
						}
					}

				}
			}
		}
		if (cutDone) {
			for (int i=countOfView;i>=0;i--) {
				v=this.getChildAt(i);
				if (v instanceof CardView) {
					CardView cv=(CardView) v;
					if(cv!=null){
						LayoutParams lp=(AbsoluteLayout.LayoutParams) cv.getLayoutParams();
						int currentX=lp.x;
						int currentY=lp.y;
						int tag=(Integer)cv.getTag();

						// When a pass finds all cardCount cards counted, the flag flips, the set
						// clears and the x step starts with that same card.
						if(!yAligned){
							if(settledCards.size()<cardCount){
								if(currentY==startY){									
									settledCards.put(tag,1);
									continue;
								}

								int targetX=currentX;
								int targetY;
								if(currentY-startY>=moveStep){
									targetY=currentY-moveStep;
								}else if(currentY-startY<=-moveStep){
									targetY=currentY+moveStep;
								}else{
									targetY=startY;
								}

								lp.x=targetX;
								lp.y=targetY;
								cv.setLayoutParams(lp);								
							}else{
								yAligned=true;								
								settledCards.clear();
							}
						}
						if(!xAligned&&yAligned){
							if(settledCards.size()<cardCount){
								if(currentX==0){									
									settledCards.put(tag,1);
									continue;
								}

								int targetX;
								int targetY=currentY;
								if(currentX+0>=moveStep){
									targetX=currentX-moveStep;
								}else if(currentX+0<=-moveStep){
									targetX=currentX+moveStep;
								}else{
									targetX=0;
								}
								
								lp.x=targetX;
								lp.y=targetY;
								cv.setLayoutParams(lp);								
							}else{
								xAligned=true;								
								settledCards.clear();
							}
						}
						// Each card turns down rotateStep at a time and snaps to 45 once within
						// rotateStep: 90, 88, ..., 46, 45. With all settled, prepareDeal runs and
						// cutting stops.
						if(yAligned&&xAligned){
							if(settledCards.size()<cardCount){								
								int currentDegrees = cv.getCurrentDegrees();
								if(currentDegrees > 45+rotateStep){
									cv.rotate(-rotateStep);
								}else if(currentDegrees==45){
									continue;
								}else{
									cv.rotate(45-currentDegrees);
									settledCards.put(tag,1);
								}
							}else{
								prepareDeal();
								canCutCard=false;
								settledCards.clear();
								listener.onDealStart();
							}
						}

					}
				}
			}
		}
	}

	/**
	 * dealBaseY is half the screen width minus half the card height: 160 for a 480 px screen and
	 * 160 px card, making dealRadius 160 * sqrt 2, about 226. Dealing starts at the last child,
	 * the one drawn on top.
	 */
	private void prepareDeal(){
		dealBaseY=(int) (screenWidth *0.5-cardSize[1]*0.5); //center-point
		dealOffsetY=dealBaseY - startY;
		dealRadius = distance(dealBaseY, dealBaseY);			
		dealIndex=this.getChildCount()-1;
	}

	private void dealCard() {
		if(dealIndex>=0){
			View v = this.getChildAt(dealIndex);
			if (v instanceof CardView) {
				CardView cv = (CardView) v;
				if (cv != null) {
					AbsoluteLayout.LayoutParams lp = (LayoutParams) cv.getLayoutParams();
					int currentX = lp.x;
					int currentY = lp.y;
					int tag = (Integer) cv.getTag();

					// With the bench as child 0 there are 31 children, so the first card dealt
					// (dealIndex 30) gets 48, then 45, 42 and so on to -39 at dealIndex 1.
					int currDegree = 45 - ((cardCount - dealIndex-1) * 3); // 45,42,39,36...
					if (currDegree > 0) {//第一象限
						// Places the card on a circle of radius dealRadius around (dealBaseY,
						// startY - dealBaseY), currDegree from straight down and to the left,
						// which needs it to start at x = 0, y = startY; at 45 the offsets are
						// about (160, 160), so it barely moves. The card, at 45, then turns to
						// currDegree.
						int[] xy = computeOffset(dealRadius, currDegree);
						int realX = currentX + (dealBaseY - xy[0]);
						int realY = currentY + (xy[1] - dealBaseY);
						Log.v("test", "dealCard:realX:" + realX +"|realY:" + realY +"|xy[0]:" + xy[0] +"|xy[1]:" + xy[1] +"|currDegree:"
								+ currDegree + "|dealR:" + dealRadius);
						lp.x = realX;
						lp.y = realY;
						cv.setLayoutParams(lp);
						cv.rotate(currDegree - 45);
					} else if (currDegree == 0) {//第一象限角度
						int realX = currentX + dealBaseY;
						int realY = (int) (currentY + (dealRadius - dealBaseY));
						lp.x = realX;
						lp.y = realY;
						cv.setLayoutParams(lp);
						cv.rotate(currDegree - 45);
					} else {//第二象限
						int[] xy = computeOffset(dealRadius, currDegree);
						int realX = (int) (screenWidth *0.5+xy[0]-cardSize[1]*0.5);
						int realY = (int) (currentY + (xy[1] -dealBaseY));
						Log.v("test", "dealCard:realX:" + realX +"|realY:" + realY +"|xy[0]:" + xy[0] +"|xy[1]:" + xy[1] +"|currDegree:" + currDegree + "|dealR:" + dealRadius);
						lp.x = realX;
						lp.y = realY;
						cv.setLayoutParams(lp);
						cv.rotate(currDegree - 45);
						Log.v("test", "-------"+cv.getCurrentDegrees());
					}
					dealIndex--;	
				}
				// Index 0 is the bench, so dealing stops after the card at index 1 and the bench
				// starts to rise.
				if(dealIndex<=0){
					cutLimit=0;
					canDealCard=false;
					tableMoving=true;
				}
			}
		}		
	}

	/**
	 * Raises the bench moveStep px per tick until the next step would reach 40% of the height: on
	 * an 800 px screen it stops at 325.
	 */
	private void moveTable(){
		int calcY=(int) (screenHeight*0.4);//40%
		if (workBench != null) {
			LayoutParams lp = (LayoutParams) workBench.getLayoutParams();
			int limitY = lp.y - moveStep;
			if (limitY <= calcY) {
				tableMoving=false;
				// activity must be a ShuffleActivity, or this cast throws.
				dragEnabled=true;
				((ShuffleActivity)activity).showGuide();
			} else {
				Log.v("test", "moveTableToLocation:"+limitY);
				lp.y = limitY;
				workBench.setLayoutParams(lp);
			}
		}
	}

	private double distance(int dx, int dy) {
		dx = Math.abs(dx);
		dy = Math.abs(dy);
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * result[0] is radius times the sine of |degrees|, truncated; result[1] is the other leg by
	 * Pythagoras, so both are non-negative and the sign is dropped.
	 */
	private int[] computeOffset(double radius, int degrees) {
		degrees = Math.abs(degrees);
		int[] result = new int[2];
		double sin = Math.sin(Math.toRadians(degrees));
		result[0] = Math.abs((int) (radius * sin));// cos面下的边长
		result[1] = Math.abs((int) Math.sqrt(radius * radius - result[0] * result[0]));// sin面下的边长
		return result;
	}

	/**
	 * canCutCard and canDealCard are set true only through these setters; each phase then starts
	 * on the next animation tick.
	 */
	public void setCanCutCard(boolean canCutCard) {
		this.canCutCard = canCutCard;
	}

	public void setCanDealCard(boolean canDealCard) {
		this.canDealCard = canDealCard;
	}
}
