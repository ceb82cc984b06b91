/*
 * Holds one risk-assessment question as a code, text, a multi-choice flag and answer options, and
 * turns a list of chosen answer codes into the submitted answer text.
 */
package com.selrelia.android.tty.entity;

import java.util.List;

/**
 * 风险测评题目
 */
public class Question {

    private String questionCode;// 题号
    private String questionContent;// 题目内容
    private String multipleChoice;// 是否多选
    private List<String> answerContent;// 选项, 形如 "A.内容"

    /**
     * 所选答案拼成提交用的 answer_text: 第 i 项是第 i+1 题的答案代码,
     * 拼成 "题号:答案代码", 以 "|" 分隔, 如 [A, C, B] → "1:A|2:C|3:B".
     */
    public static String listToString(List<String> answers) {
        StringBuilder sb = new StringBuilder();
        // Numbering follows list position, not questionCode, so answers must be in question order
        // with none skipped; an empty list gives "".
        for (int i = 0; i < answers.size(); i++) {
            // The separator goes before every item except the first, so there is no trailing "|".
            if (i > 0) {
                sb.append("|");
            }
            sb.append(i + 1).append(":").append(answers.get(i));
        }
        return sb.toString();
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public void setMultipleChoice(String multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public List<String> getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(List<String> answerContent) {
        this.answerContent = answerContent;
    }
}
