/*
 * Runs a questionnaire screen: it first loads the question list for the intent's ideaId, then
 * shows one question at a time in two fragment containers that slide past each other. Questions
 * with non-empty opts use ListerFragments, and questions without them use an EditFragment. The
 * public fields answerList, postion and the three fragments are shared state: changeFrag reads
 * postion to pick the next fragment layout and animation, and updateProgress reflects it in the
 * bar. Submitting sends answerList as Gson JSON. RequestHandler tells the load response from the
 * submit response by flagNum, and leaving always passes through onBackPressed, gated by backFlag.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.bean.AnswerHelper;
import com.atm.idea.bean.AnswerText;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cyjg.QuestionList;
import com.atm.idea.fragment.quest.EditFragment;
import com.atm.idea.fragment.quest.ListerFragment;
import com.atm.idea.widgt.ATMDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QuestionActivty extends ActionBarActivity {

	/**
	 * Read from the intent extras and sent with both the load request and the submit request.
	 */
	private String ideaId;

	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;

	/**
	 * Answers in the order they were added. Submission is blocked while it holds fewer entries
	 * than questionList.
	 */
	public LinkedList<AnswerHelper> answerList;

	/**
	 * Person count from the intent, kept as a string. onCreate resets it to "1" if it does not
	 * parse, and at submit it becomes the questionPersonNum parameter.
	 */
	String countNum = "1";

	/**
	 * When set and holding a question id, its id and answer are sent as questionId and opt. The
	 * submit response is then read as answer texts to show; otherwise the screen closes straight
	 * away.
	 */
	public AnswerHelper xingzuoAnswer;

	@ViewInject(R.id.fragment_part1)
	private View mView1;
	@ViewInject(R.id.fragment_part2)
	private View mView2;

	/**
	 * Index of the current question, reset to 0 after loading. In changeFrag, questionList.size()
	 * and size()+1 act as end states rather than indexes.
	 */
	public int postion;

	/**
	 * firstFrag lives in fragment_part1_con and secFrag in fragment_part2_con. Which one is
	 * visible alternates as changeFrag slides them.
	 */
	public BaseFragment firstFrag;
	public BaseFragment secFrag;
	/**
	 * The single EditFragment instance that the submit path reads text from. It is placed into
	 * either container for text questions.
	 */
	public BaseFragment thirdFrag;

	FragmentTransaction mTrans;

	public ArrayList<QuestionList> questionList;

	@ViewInject(R.id.progressBar_qu)
	private SeekBar mBar;

	@ViewInject(R.id.relative_layout_one)
	private RelativeLayout mSubLayout;
	@ViewInject(R.id.button_bottom_sub)
	public Button mBtnSub;
	@ViewInject(R.id.cp_tv_progress_num)
	private TextView mTvProgressNum;
	@ViewInject(R.id.cp_tv_progress_right)
	private TextView mTvProgressRight;

	/**
	 * While false, back navigation opens the cancel dialog instead of closing. Every exit path
	 * sets it to true first.
	 */
	boolean backFlag = false;

	@ViewInject(R.id.button_bottom_cancel_center)
	private Button mBtnBottomCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		ViewUtils.inject(this);
		// The bar only displays progress. Disabling it stops the user from dragging it; values
		// come from updateProgress.
		mBar.setEnabled(false);
		ideaId = getIntent().getExtras().getString("ideaId");
		countNum = getIntent().getExtras().getString("countNum");
		// Only validates the count. Any failure, including a missing extra (parseInt(null) throws
		// NumberFormatException), falls back to "1".
		try {
			Integer.parseInt(countNum);
		} catch (Exception e) {
			countNum = "1";
		}

		answerList = new LinkedList<AnswerHelper>();
		questionList = new ArrayList<QuestionList>();

		firstFrag = new ListerFragment();
		secFrag = new ListerFragment();
		thirdFrag = new EditFragment();
		// Both containers start with a ListerFragment, and the second is hidden, so only part 1
		// shows until the first slide.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_part1_con, firstFrag).commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_part2_con, secFrag).commit();
		getSupportFragmentManager().beginTransaction().hide(secFrag).commit();
		// Loads the questions. The fragments, progress and lists are filled only when the response
		// arrives in RequestHandler.
		connWebService();
	}

	// Swaps list or edit fragments depending on whether the current question has options
	void updateFrag() {

		// Three cases by position. For example, with 5 questions, postion 0 to 3 take this branch,
		// postion 4 (the last) takes the final else, and postion 5 or more shows the submit
		// layout.
		if (postion < questionList.size() - 1) {
			// Non-empty opts means an option list, so any EditFragment in either container is
			// replaced by a new ListerFragment.
			if (questionList.get(postion).getOpts() != null
					&& !"".equals(questionList.get(postion).getOpts())) {
				if (secFrag instanceof EditFragment) {
					getSupportFragmentManager().beginTransaction()
							.remove(secFrag).commit();
					secFrag = new ListerFragment();
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_part2_con, secFrag).commit();
				}
				if (firstFrag instanceof EditFragment) {
					getSupportFragmentManager().beginTransaction()
							.remove(firstFrag).commit();
					firstFrag = new ListerFragment();
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_part1_con, firstFrag)
							.commit();
				}
			} else {
				// The edit fragment goes into the container that is currently hidden, since that
				// is the one about to slide in. At postion 0 nothing is swapped, so the first
				// question keeps its ListerFragment.
				if (postion != 0) {
					if (firstFrag.isVisible()) {
						getSupportFragmentManager().beginTransaction()
								.remove(secFrag).commit();
						secFrag = thirdFrag;
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.fragment_part2_con, secFrag)
								.commit();
					} else {
						getSupportFragmentManager().beginTransaction()
								.remove(firstFrag).commit();
						firstFrag = new EditFragment();
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.fragment_part1_con, firstFrag)
								.commit();
					}
				}
			}
		} else if (postion >= questionList.size()) {
			mSubLayout.setVisibility(View.VISIBLE);
		} else {
			// For the last question the test is a comma, not just non-empty opts. "A,B" shows the
			// submit layout, while a single option "A" or null opts puts thirdFrag into the hidden
			// container.
			if (questionList.get(postion).getOpts() != null
					&& questionList.get(postion).getOpts().contains(",")) {
				mSubLayout.setVisibility(View.VISIBLE);
			} else {
				if (firstFrag.isVisible()) {
					getSupportFragmentManager().beginTransaction()
							.remove(secFrag).commit();
					secFrag = thirdFrag;
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_part2_con, secFrag).commit();
				} else {
					getSupportFragmentManager().beginTransaction()
							.remove(firstFrag).commit();
					firstFrag = thirdFrag;
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_part1_con, firstFrag)
							.commit();
				}
			}
		}
	}

	/**
	 * Example with 5 questions: postion 5 reveals the submit button, postion 6 asks the user to
	 * submit, and any other value rebuilds the fragments and slides the hidden container in.
	 */
	public void changeFrag() {
		if (postion == questionList.size()) {
			mBtnSub.setVisibility(View.VISIBLE);
		} else if (postion == questionList.size() + 1) {
			Toast.makeText(this, "请提交调查!", Toast.LENGTH_LONG).show();
		} else {
			updateFrag();
			if (firstFrag.isVisible()) {
				// The incoming lister is refreshed before it becomes visible, so it shows the
				// question at the current postion.
				if (secFrag instanceof ListerFragment) {
					((ListerFragment) secFrag).update();
				}
				// commit() only schedules the fragment transactions from updateFrag. The slide
				// runs 200 ms later on the main thread, moving in the hidden container and moving
				// out the visible one.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						animIn(mView2, secFrag);
						animOut(mView1, firstFrag);
					}
				}, 200);
			} else {
				if (firstFrag instanceof ListerFragment) {
					((ListerFragment) firstFrag).update();
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						animIn(mView1, firstFrag);
						animOut(mView2, secFrag);
					}
				}, 200);
			}
		}
	}

	/**
	 * Called once after loading, with postion 0. It prepares the fragments and refreshes the
	 * visible first lister without any slide.
	 */
	void updateInitData() {
		updateFrag();
		if (firstFrag instanceof ListerFragment) {
			((ListerFragment) firstFrag).update();
		}
	}

	/**
	 * Shows postion as the count done, e.g. postion 2 of 5 displays "2" and "/5".
	 */
	public void updateProgress() {
		mTvProgressNum.setText(postion + "");
		mTvProgressRight.setText("/" + questionList.size());
		mBar.setProgress(postion);
		if (postion == questionList.size()) {
			mSubLayout.setVisibility(View.VISIBLE);
			mBtnBottomCancel.setVisibility(View.GONE);
		} else {
			// Looks at the question just passed (postion - 1). If it had options, the bottom
			// submit layout is hidden and the centred cancel button is shown. If it had none, the
			// submit layout is shown, labelled question_end_ok, which onClick treats as the
			// confirm step.
			if (questionList.get(postion - 1).getOpts() != null
					&& !"".equals(questionList.get(postion - 1).getOpts())) {
				mSubLayout.setVisibility(View.GONE);
				mBtnBottomCancel.setVisibility(View.VISIBLE);
			} else {
				mSubLayout.setVisibility(View.VISIBLE);
				mBtnBottomCancel.setVisibility(View.GONE);
				mBtnSub.setText(R.string.question_end_ok);
			}
		}
	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText("调查问卷");
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@OnClick(value = { R.id.master_bar_back, R.id.button_bottom_cancel,
			R.id.button_bottom_sub, R.id.button_bottom_cancel_center })
	public void onClick(View v) {
		if (v.getId() == R.id.master_bar_back) {
			showCancelDialog();
		} else if (v.getId() == R.id.button_bottom_cancel
				|| v.getId() == R.id.button_bottom_cancel_center) {
			showCancelDialog();
		} else if (v.getId() == R.id.button_bottom_sub) {

			// The submit button has two stages, chosen by its displayed label. On the
			// question_end_ok label it records the edit text as the last question's answer, calls
			// changeFrag and relabels itself for the real submission.
			if (getResources().getString(R.string.question_end_ok).equals(
					mBtnSub.getText().toString())) {
				AnswerHelper helper = new AnswerHelper();
				// The answer is always keyed to the last question's id, whatever postion is.
				String id = questionList.get(questionList.size() - 1).getId();
				helper.setQuestionId(id);
				String editStr = ((EditFragment) thirdFrag).getEditViewData();
				helper.setAnswer(editStr);
				answerList.add(helper);
				changeFrag();
				mBtnSub.setText(R.string.question_submat);
			} else {
				// A last question without a comma in opts is answered in the edit fragment. Its
				// text is appended here, in place of an answer already recorded for it by the
				// confirm step or an earlier submit, and an empty text blocks submission.
				if (questionList.get(questionList.size() - 1).getOpts() == null ||
						!questionList.get(questionList.size() - 1).getOpts().contains(",")) {
					String id = questionList.get(questionList.size() - 1)
							.getId();
					if (id != null && !"".equals(id)) {
						String editStr = ((EditFragment) thirdFrag)
								.getEditViewData();

						if (editStr == null || "".equals(editStr)) {
							Toast.makeText(this, "请填写问卷", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!answerList.isEmpty() && id.equals(answerList.getLast().getQuestionId())) {
							answerList.removeLast();
						}
						AnswerHelper helper = new AnswerHelper();
						helper.setQuestionId(id);
						helper.setAnswer(editStr);
						answerList.add(helper);
					}
				}

				// Submission needs at least one answer per question. Extra entries still pass.
				if (answerList.size() < questionList.size()) {
					Toast.makeText(this, "请填写问卷", Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();
					String answer = gson.toJson(answerList);
					// countNum either parsed successfully in onCreate or was reset to "1" there.
					int count = Integer.valueOf(countNum);
					connWebService(ATMApplication.login.getUserId(), answer,
							ideaId, count);
				}
			}
		}
	}

	/**
	 * Load request. A handler flagNum of 0 makes onSucceed treat the response data as the question
	 * list.
	 */
	void connWebService() {

		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
		params.add(ideaIdParam);
		new WebServiceConnection(
				new RequestHandler(this, "questionnaireSurveyService",
						"努力冲击中...", 0)).send(
				"http://ideaprocess.service.example/",
				"getQuestionnaireList", "questionnaireSurveyService", params);
	}

	private void connWebService(String userId, String answer, String ideaId,
			int questionPersonNum) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userId);
		WebServiceParam answerParam = new WebServiceParam("answer", answer);
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
		WebServiceParam questionPersonNumParam = new WebServiceParam(
				"questionPersonNum", questionPersonNum);

		// Empty strings are the defaults, so questionId and opt are always sent even without a
		// xingzuoAnswer.
		String xzId = "";
		String xzAnswer = "";
		if (xingzuoAnswer != null) {
			if (xingzuoAnswer.getQuestionId() != null) {
				xzId = xingzuoAnswer.getQuestionId();
			}
			if (xingzuoAnswer.getAnswer() != null) {
				xzAnswer = xingzuoAnswer.getAnswer();
			}
		}

		WebServiceParam questionId = new WebServiceParam("questionId", xzId);

		WebServiceParam opt = new WebServiceParam("opt", xzAnswer);

		params.add(userIdParam);
		params.add(answerParam);
		params.add(ideaIdParam);
		params.add(questionPersonNumParam);
		params.add(questionId);
		params.add(opt);

		// A flagNum of 1 routes the response to the submit handling in onSucceed.
		new WebServiceConnection(new RequestHandler(this,
				"questionnaireSurveyService", "努力冲击中...", 1)).send(
				"http://ideaprocess.service.example/",
				"submitQuestionnaire", "questionnaireSurveyService", params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<QuestionActivty> {

		/**
		 * 0 for the question-list request, 1 for the submit request. Other values fall to default
		 * and do nothing.
		 */
		int flagNum = 0;

		public RequestHandler(QuestionActivty activity, String flag,
				String waitingMsg, int flagNum) {
			super(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);

			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Only result 1 is acted on. The error toast below is checked separately, so a
			// response can do both.
			if (bean != null && bean.getResult() == 1) {
				switch (flagNum) {
				case 0:
					// bean.getData() is turned back into a string and parsed again, here as a list
					// of QuestionList.
					List<QuestionList> resList = gson.fromJson(bean.getData()
							.toString(),
							new TypeToken<List<QuestionList>>() {
							}.getType());
					questionList.clear();
					questionList.addAll(resList);

					// Resets to the first question before updating the fragments. The bar's max is
					// set before updateProgress so the progress is bounded by the question count.
					postion = 0;
					updateInitData();
					mBar.setMax(questionList.size());

					updateProgress();

					break;
				case 1:
					// Without a xingzuo question there is nothing to show, so the screen closes
					// with RESULT_OK.
					if (xingzuoAnswer == null
							|| xingzuoAnswer.getQuestionId() == null) {

						backFlag = true;
						setResult(Activity.RESULT_OK);
						onBackPressed();
					} else {
						// Show the first returned answer text, otherwise leave directly
						List<AnswerText> textList = gson.fromJson(bean
								.getData().toString(),
								new TypeToken<List<AnswerText>>() {
								}.getType());
						// Stays true only if the list is empty or every entry has a null
						// answertext, in which case the screen closes. For [null, "x"], the first
						// entry sets backFlag and the second opens the dialog and stops the loop.
						boolean dialogFlg = true;
						for (int i = 0; i < textList.size(); i++) {
							if (textList.get(i).getAnswertext() != null) {
								showAnswerDialog(textList.get(i).getAns_name(), ""
										+ textList.get(i).getAnswertext());
								dialogFlg = false;
								break;
							} else {
								dialogFlg = true;
								backFlag = true;
							}
						}
						
						if (dialogFlg) {
							setResult(Activity.RESULT_OK);
							onBackPressed();
						}
					}

					break;

				default:
					break;
				}
			}
			// The server's error text is shown whether or not the result was 1.
			if (bean != null && bean.getError() != null) {
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows one answer text in a dialog that cannot be cancelled, so the user must pick a button.
	 * Each button sets backFlag before onBackPressed so the screen closes instead of reopening the
	 * cancel dialog.
	 */
	void showAnswerDialog(String titleStr, String titleContent) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_question);
		dialog.setCancelable(false);
		TextView textViewTitle = (TextView) dialog
				.findViewById(R.id.question_dialog_content_title);
		textViewTitle.setText(titleStr);
		TextView textViewCon = (TextView) dialog
				.findViewById(R.id.question_dialog_content);
		textViewCon.setText(titleContent);

		Button btn_ok = (Button) dialog
				.findViewById(R.id.btn_question_dialog_sub);
		Button btn_exit = (Button) dialog
				.findViewById(R.id.btn_question_dialog_exit);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				backFlag = true;
				setResult(Activity.RESULT_OK);
				onBackPressed();
			}
		});

		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				backFlag = true;
				// Returns result code -2 to the caller, unlike the confirm button's RESULT_OK.
				setResult(-2);
				onBackPressed();
			}
		});

		dialog.show();
	}

	/**
	 * Asks whether to leave the survey. Confirming closes with RESULT_OK even though nothing was
	 * submitted; cancelling only closes the dialog.
	 */
	void showCancelDialog() {
		final ATMDialog dialog = new ATMDialog(this, ATMDialog.DialogType.TWO_BUTTON);
		dialog.setDesc(R.string.equestion_end_comit_con);
		dialog.setText(R.string.confirm_text, R.string.cancel_text);
		dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				backFlag = true;
				setResult(Activity.RESULT_OK);
				onBackPressed();
			}
			
			@Override
			public void onCancle() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Until backFlag is set, back only opens the cancel dialog; afterwards it plays the
		// left-to-right exit animation and finishes.
		if (!backFlag) {
			showCancelDialog();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			finish();
		}
	}

	/**
	 * Slides the view in from one full width to the right over 500 ms. The fragment is shown when
	 * the slide starts, and a ListerFragment's mAllowClickFlag is set to true only when the slide
	 * ends. fillAfter keeps the view at its final position.
	 */
	public void animIn(final View v, final BaseFragment baseFragment) {
		AnimationSet animationSet1 = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setEnabled(true);
				v.setVisibility(View.VISIBLE);
				getSupportFragmentManager().beginTransaction()
						.show(baseFragment).commit();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (baseFragment instanceof ListerFragment)
					((ListerFragment) baseFragment).mAllowClickFlag = true;
			}
		});
		ta.setDuration(500);
		animationSet1.addAnimation(ta);
		animationSet1.setFillAfter(true);
		v.startAnimation(animationSet1);

	}

	/**
	 * Slides the view one full width to the left over 500 ms. Only at the end are the view
	 * disabled and set to GONE and the fragment hidden, so it stays visible while moving.
	 */
	public void animOut(final View v, final BaseFragment baseFragment) {
		AnimationSet animationSet1 = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setEnabled(false);
				v.setVisibility(View.GONE);
				getSupportFragmentManager().beginTransaction()
						.hide(baseFragment).commit();
			}
		});
		ta.setDuration(500);
		animationSet1.addAnimation(ta);
		animationSet1.setFillAfter(true);
		v.startAnimation(animationSet1);
	}
}
