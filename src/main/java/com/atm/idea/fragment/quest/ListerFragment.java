/*
 * Shows one choice question: a title and a list built from the question's comma-separated options.
 * It reads and advances the host's shared postion index either straight away in update(), or later
 * in onActivityCreated through mUpdateFlag when its views do not exist yet. Tapping an option adds
 * an AnswerHelper with the question id and option text to the host's answerList, also keeps it as
 * xingzuoAnswer when the title contains 星座, then calls changeFrag and updateProgress on the host.
 */
package com.atm.idea.fragment.quest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.QuestionActivty;
import com.atm.idea.adpter.QuestionAdapter;
import com.atm.idea.bean.AnswerHelper;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.cyjg.QuestionList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.jetbrains.annotations.Nullable;

/**
 * 功能：问卷的选择题页面（题目 + 选项列表）。QuestionActivty 的两个容器交替显示它，
 * update() 取出当前题目(postion)并把 postion 后移一位，点选项即记下回答并翻到下一题
 */
public class ListerFragment extends BaseFragment {
	@ViewInject(R.id.quest_lister_title)
	private TextView mTvTitle;
	@ViewInject(R.id.quest_lister_list)
	private ListView mListView;

	private QuestionAdapter mAdapter;
	/** 滑入动画结束后才允许点击选项 */
	public boolean mAllowClickFlag = true;
	// 当前显示的题目
	private QuestionList mQuestion;
	// 调用 update 时界面还未创建，创建后再更新
	private boolean mUpdateFlag = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quest_lister, null);
		ViewUtils.inject(this, view);
		mAdapter = new QuestionAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while blocked or before any question has loaded, so a shown
				// question yields at most one answer.
				if (!mAllowClickFlag || mQuestion == null) {
					return;
				}
				// Cleared before any other work so a fast second tap cannot add a second answer;
				// nothing in this class sets it back to true.
				mAllowClickFlag = false;
				// The tapped row view carries the SparseArray tag cache, so the indicator image is
				// found there.
				ImageView mImg = ViewHolder.get(view,
						R.id.item_supp_btn_less_img);
				mImg.setSelected(true);

				QuestionActivty act = (QuestionActivty) getActivity();
				AnswerHelper helper = new AnswerHelper();
				helper.setQuestionId(mQuestion.getId());
				// position indexes the option list that showQuestion filled with the non-empty
				// options in order; for example, opts "A,,B" puts A at 0 and B at 1.
				helper.setAnswer(mAdapter.mQustList.get(position));
				act.answerList.add(helper);
				// 星座题的回答另外提交
				if (mQuestion.getTitle() != null
						&& mQuestion.getTitle().contains("星座")) {
					act.xingzuoAnswer = helper;
				}
				act.changeFrag();
				act.updateProgress();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Performs the advance that update() deferred because the views did not exist yet.
		if (mUpdateFlag) {
			mUpdateFlag = false;
			nextQuestion();
			((QuestionActivty) getActivity()).updateProgress();
		}
		// Runs even without a deferred update, so a recreated view shows the question this
		// instance still holds.
		showQuestion();
	}

	/**
	 * 显示下一道题
	 */
	public void update() {
		// Before the fragment is attached or its views exist, only the request is recorded.
		if (getActivity() == null || mListView == null) {
			mUpdateFlag = true;
			return;
		}
		nextQuestion();
		showQuestion();
	}

	private void nextQuestion() {
		QuestionActivty act = (QuestionActivty) getActivity();
		// Past the end of the list, mQuestion keeps the previous question and postion is
		// unchanged, so showQuestion shows that question again.
		if (act.postion < act.questionList.size()) {
			mQuestion = act.questionList.get(act.postion);
			act.postion++;
		}
	}

	private void showQuestion() {
		if (mQuestion == null) {
			return;
		}
		mTvTitle.setText(mQuestion.getTitle());
		// Cleared first so options from the previous question do not remain.
		mAdapter.mQustList.clear();
		if (mQuestion.getOpts() != null) {
			String[] opts = mQuestion.getOpts().split(",");
			for (int i = 0; i < opts.length; i++) {
				// Empty pieces left by doubled commas are skipped.
				if (!"".equals(opts[i])) {
					mAdapter.mQustList.add(opts[i]);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
