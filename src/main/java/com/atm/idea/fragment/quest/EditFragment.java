/*
 * Shows one fill-in question and hands the typed answer to the host QuestionActivty on request.
 * When the activity is ready it takes the question at the host's shared postion index, advances
 * that index and calls updateProgress, so the index moves forward once for each fresh fragment.
 */
package com.atm.idea.fragment.quest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.QuestionActivty;
import com.atm.idea.bean.cyjg.QuestionList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.jetbrains.annotations.Nullable;

/**
 * 功能：问卷的填空题页面。放入容器时取出当前题目(postion)并把 postion 后移一位，
 * 填写的内容由 QuestionActivty 通过 getEditViewData() 读取
 */
public class EditFragment extends BaseFragment {
	@ViewInject(R.id.quest_edit_title)
	private TextView mTvTitle;
	@ViewInject(R.id.quest_edit_et)
	private EditText mEtAnswer;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quest_edit, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A restored fragment skips this step, so postion is not advanced a second time for the
		// same question.
		if (savedInstanceState != null) {
			return;
		}
		QuestionActivty act = (QuestionActivty) getActivity();
		// Once postion has reached the end of the list, no title is set and postion stays where it
		// is.
		if (act.postion < act.questionList.size()) {
			QuestionList question = act.questionList.get(act.postion);
			mTvTitle.setText(question.getTitle());
			act.postion++;
			act.updateProgress();
		}
	}

	/**
	 * 填写的回答
	 */
	public String getEditViewData() {
		// Before onCreateView has injected the field, returns an empty answer instead of failing.
		if (mEtAnswer == null) {
			return "";
		}
		return mEtAnswer.getText().toString().trim();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
