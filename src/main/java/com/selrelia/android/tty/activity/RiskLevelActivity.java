/*
 * Runs a risk-assessment questionnaire. On create it requests the question set, groups the reply
 * rows into one Question per question code, and shows one question at a time with its answers in a
 * list. Tapping an answer stores its leading letter in answerList and advances; the back button
 * steps back and drops the stored answer. After the last question the letters are joined and
 * submitted with the paper code, and the returned risk level is passed to RiskLevelResultActivity.
 * indexQuestion, answerList and canAnswer are the shared state that links these steps, and the
 * first render is queued through mHandler after parsing.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.adapter.RiskLevelAdapter;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.entity.Question;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风险测评界面
 *
 */
public class RiskLevelActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tvProgress, tvQuestion;// 进度提示，问题
	private ProgressBar pbarProgress;// 进度
	private ListView lvQuestioncontent;// 答案列表
	private Button btnLastQ;// 上一题
	/**
	 * Taken from the question_code of the last array element, not from the element count; it also
	 * becomes the progress bar's maximum.
	 */
	private int questionNum; // 问题数
	private RiskLevelAdapter mAdapter;
	private List<Question> questionsList;
	/**
	 * Answer strings of the question on screen, each "code.content"; replaced by refreshQuestion.
	 */
	private List<String> qContentList;// 问题的答案
	/**
	 * Entry i holds the letter chosen for question i.
	 */
	private List<String> answerList;// 用来存放每个问题所选择的答案字母
	/**
	 * 0-based index of the question shown; it equals questionNum once every question is answered.
	 */
	private int indexQuestion = 0;
	/**
	 * Static, so it is shared by all instances; set from each fetch reply and sent with the
	 * answers.
	 */
	private static String paperCode;// 试卷代码
	private String answer; // 答案选项
	/**
	 * Cleared when the final answer is submitted so further taps do not submit again; lastQuestion
	 * sets it back.
	 */
	private boolean canAnswer = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risklevel);
		// init must follow initView because it attaches the adapter and listeners to the views
		// found there.
		initView();
		init();
		this.getRiskQuestion();// 获取风险测评问题
		setOpenActPostBe(PostBeConstant.TEST_00);
	}

	private void initView() {
		tvProgress = (TextView) findViewById(R.id.tv_rl_progress);
		pbarProgress = (ProgressBar) findViewById(R.id.pbar_rl_progress);
		tvQuestion = (TextView) findViewById(R.id.tv_rl_question);
		lvQuestioncontent = (ListView) findViewById(R.id.lv_rl_questioncontent);
		btnLastQ = (Button) findViewById(R.id.btn_rl_last_bt);
	}

	private void init() {
		questionsList = new ArrayList<Question>();
		qContentList = new ArrayList<String>();
		answerList = new ArrayList<String>();

		btnLastQ.setOnClickListener(this);

		mAdapter = new RiskLevelAdapter(this, qContentList);
		lvQuestioncontent.setAdapter(mAdapter);
		lvQuestioncontent.setOnItemClickListener(this);
		viewsTypeSetting(tvProgress, tvQuestion);
	}

	/**
	 * 获取风险测评问题
	 */
	private void getRiskQuestion() {
		if (!NetWorkCheck.isNetworkConnect(this)) {
			Toast.makeText(this, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			dialogRemind("正在获取题目,请稍候", false);
			HelperUtils.httptag = 1;
			MD5Hash ms = new MD5Hash();
			String strData = getPayUrlDate();
			String exorderid = createMerSeqId();
			RequestParams params = new RequestParams();
			params.put("version", "10");
			params.put("method", "ttysale.account.risk.question.get");
			params.put("order_date", strData);
			params.put("order_id", exorderid);
			params.put("agent_id", NetworkManager.MERCUSTID);
			params.put("sign_method", "00");
			// The signed string is the values in put order: "10", method, date, order id, agent
			// id, "00" for sign_method, then ELSESORT.
			params.put(
					"sign",
					ms.getMD5ofStr("10ttysale.account.risk.question.get"
							+ strData + exorderid + NetworkManager.MERCUSTID
							+ "00" + NetworkManager.ELSESORT));
			sendAsyncHttpRequestPayUrl(NetworkManager.RISKQUESTION, params,
					"post", mHandler, 35, 20000);
		}
	}

	/**
	 * 风险评测答案提交
	 */
	private void pushAnswer(String answers) {
		if (!NetWorkCheck.isNetworkConnect(this)) {
			Toast.makeText(this, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			dialogRemind("正在提交,请稍候", false);
			HelperUtils.httptag = 1;
			MD5Hash ms = new MD5Hash();
			String strDate = getPayUrlDate();
			String exorderid = createMerSeqId();
			RequestParams params = new RequestParams();
			params.put("version", "10");
			params.put("method", "ttysale.account.risk.answer.push");
			params.put("order_date", strDate);
			params.put("order_id", exorderid);
			params.put("agent_id", NetworkManager.MERCUSTID);
			params.put("sign_method", "00");
			params.put("id_type", "00");
			params.put("id_number", PersonInfo.getInstance().getId());
			params.put("paper_code", paperCode);
			params.put("answer_text", answers);
			// As in getRiskQuestion, but "0000" covers sign_method and id_type, followed by the ID
			// number, paper code and the joined answers before ELSESORT.
			params.put(
					"sign",
					ms.getMD5ofStr("10ttysale.account.risk.answer.push"
							+ strDate + exorderid + NetworkManager.MERCUSTID
							+ "0000" + PersonInfo.getInstance().getId()
							+ paperCode + answers + NetworkManager.ELSESORT));
			sendAsyncHttpRequestPayUrl(NetworkManager.RISKQUESTION_SUBMIT,
					params, "post", mHandler, 36, 20000);
		}
	}

	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);
		dialogDismiss();
		switch (netNumber) {
		/** 调用获取风险测评问题 */
		case 35:
			// Missing keys come back as "" from getJsonValue; "" is not a valid JSON array, so
			// parsing throws and questionsList stays empty.
			paperCode = this.getJsonValue(jsonData, "paper_code");
			String result_list = this.getJsonValue(jsonData, "result_list");
			praseRiskQuestion(result_list);
			// Rendering is queued as message 35 on mHandler rather than done inline here.
			mHandler.sendEmptyMessage(35);
			break;
		/** 调用风险测评答案提交接口 */
		case 36:
			String risk_level = this.getJsonValue(jsonData,
					"risk_level");
			Intent intent = new Intent(this, RiskLevelResultActivity.class);
			intent.putExtra("riskType", PersonInfo.converRiskType(risk_level));
			intent.putExtra("testAnswer", answer);
			startActivity(intent);
			// The questionnaire closes once the result screen is started.
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 35:
				refreshQuestion(indexQuestion);
				if (null != pbarProgress) {
					// The max must be set before setPbarProgress, which draws only while progress
					// is below the max.
					pbarProgress.setMax(questionNum);
				}
				setPbarProgress(indexQuestion);
				break;
			default:
				break;
			}
		}

	};

	private void refreshQuestion(int index) {
		if (null != mAdapter && null != questionsList
				&& 0 != questionsList.size() && null != qContentList
				&& (index <= (questionsList.size()-1))) {
			tvQuestion.setText(questionsList.get(index).getQuestionContent());
			// qContentList becomes the question's own list, so saveAnswers reads exactly the rows
			// shown.
			qContentList = questionsList.get(index).getAnswerContent();
			mAdapter.setData(qContentList);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void praseRiskQuestion(String str) {
		// A JSONException ends parsing silently and keeps the questions added so far.
		try {
			JSONArray jans = new JSONArray(str);
			int len = jans.length();
			// For example, rows with codes 1,1,2,2,3 give questionNum 3, and an empty array gives
			// 0; codes must run 1..N with N on the last row.
			questionNum = len == 0 ? 0 : Integer
					.parseInt(jans.optJSONObject(len - 1).optString(
							"question_code"));
			// For each code 1..questionNum the whole array is rescanned and matching rows merged
			// into one Question, so rows of one question need not be adjacent; the cost is
			// questionNum × len.
			for (int j = 1; j <= questionNum; j++) {
				Question question = new Question();
				List<String> answers = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jans.optJSONObject(i);
					int question_code = Integer.parseInt(obj
							.optString("question_code"));
					String question_content = obj
							.optString("question_content");
					String mutiple_choice = obj
							.optString("mutiple_choice");
					String answer_code = obj.optString("answer_code");
					String answer_content = obj
							.optString("answer_content");
					if (j == question_code) {
						question.setQuestionCode(question_code + "");
						question.setQuestionContent(j + "." + question_content);
						question.setMultipleChoice(mutiple_choice);
						// Each answer row becomes "answer_code.answer_content", and saveAnswers
						// later keeps only its first character.
						answers.add(answer_code + "." + answer_content);
					}
				}
				question.setAnswerContent(answers);
				questionsList.add(question);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns "" for a null map or an absent key, never null.
	 */
	private String getJsonValue(HashMap<String, String> jsonData, String key) {
		if (null != jsonData && jsonData.containsKey(key)) {
			return jsonData.get(key);
		} else {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rl_last_bt:
			lastQuestion();
			break;
		}
	}

	private void lastQuestion() {
		indexQuestion -= 1;
		// Stepping back from the first question shows a toast and clamps the index to 0.
		if (indexQuestion == -1) {
			showToast(this, "已经是第一题了！", Toast.LENGTH_SHORT);
			indexQuestion = 0;
		}
		setPbarProgress(indexQuestion);
		refreshQuestion(indexQuestion);
		// Removes the answer of the question now shown; e.g. from index 2, back moves to index 1
		// and removes answerList[1], so re-answering it inserts at the same slot.
		if (null != answerList && 0 != answerList.size() && indexQuestion >= 0) {
			MyApplication.getInstance().println("indexQuestion" + indexQuestion);
			answerList.remove(indexQuestion);
		}

		// Re-enables answering, including after the final submission turned it off.
		canAnswer = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		nextQuestion(pos);
	}

	// 下一题
	private void nextQuestion(int pos) {
		if (canAnswer) {
			saveAnswers(pos, indexQuestion);// 保存所选择问题的答案
			indexQuestion += 1;// 下一个问题index+1
			setPbarProgress(indexQuestion);
			refreshQuestion(indexQuestion);
			// With 10 questions, answering index 9 makes indexQuestion 10, which equals
			// questionNum and triggers submission.
			if (questionNum == indexQuestion) {
				canAnswer = false;
				answer = Question.listToString(answerList);
				pushAnswer(answer);
			}
		}
	}

	/*
	 * 保存所选择问题的答案
	 */
	private void saveAnswers(int pos, int index) {
		if (null != qContentList && 0 != qContentList.size()
				&& null != answerList) {
			// Stores the first character of the tapped row, the answer_code prefix; inserting at
			// index keeps answerList in question order.
			String answer = qContentList.get(pos).substring(0, 1);
			answerList.add(index, answer);
		}
	}

	/**
	 * 刷新进度条
	 * 
	 * @param progress
	 */
	private void setPbarProgress(int progress) {
		if (progress < pbarProgress.getMax() && null != tvProgress
				&& null != pbarProgress) {
			// The current question counts as done: progress 2 with max 10 gives (3*100)/10 = 30%
			// and bar 3; integer division floors, so 1 of 3 gives 66%.
			int i = ((progress + 1) * 100) / pbarProgress.getMax();
			tvProgress.setText(this.getResources().getString(
					R.string.risklevel_progress)
					+ String.valueOf(i) + "%");
			pbarProgress.setProgress(progress + 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the lists, index and flags after the base teardown.
		clearData();
	}

	private void clearData() {
		if (null != questionsList)
			questionsList.clear();
		if (null != qContentList)
			qContentList.clear();
		if (null != answerList) {
			answerList.clear();
			answer = "";
		}
		indexQuestion = 0;
		questionNum = 0;
		canAnswer = true;
	}
}
