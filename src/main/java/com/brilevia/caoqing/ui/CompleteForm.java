/*
 * Builds a registration questionnaire from a form the server supplies, submits the answers, and
 * then joins a group chat. init fetches the form for the intent's "acid" and adds a radio group, a
 * set of checkboxes or a text field for each question, according to its type. Every input carries
 * its question index as a tag. Answers collect in three places: mResult for single choices,
 * mMultipleAnswer for checkbox picks, and mEditText for text fields. submitForm, run from the
 * toolbar item, merges them into mResult, reshapes them into a two-dimensional array, and posts
 * them as "answers[q][a]" parameters.
 */
package com.brilevia.caoqing.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.RegistrationForm;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * RegisterForm页
 * BaseActivity的子类, ToolBar上有submit添加按钮(R.menu.one_item.xml)
 */
public class CompleteForm extends BaseActivity {
    /**
     * Holds one answer string per question, indexed like mTypes. It stays null until the form
     * loads, and submitForm uses that to tell whether it can submit.
     */
    String[] mResult = null;
    /**
     * Holds the question types "singleSelect", "multipleSelect" or "text". Any other type gets no
     * view but still has a slot in mResult.
     */
    String[] mTypes = null;
    /**
     * Each entry is the question index, a colon and the option text, e.g. index 2 with option
     * "Blue" gives "2:Blue".
     */
    List<String> mMultipleAnswer;
    /**
     * 注意 EditText 和其他View 是通过Tag分别记录了自己的题目对应的index
     */
    List<EditText> mEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_form);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_item, menu);

        // menu optional：submit字样的文字添加, onOptionsItemSelected中有R.id.one_item; 并将文字设置给item.setTitle
        if (menu.size() == 1) {
            final MenuItem item = menu.getItem(0);
            item.setTitle(getString(R.string.submit));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.one_item:
                submitForm();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        initAppBar("", R.id.top_toolbar);

        mMultipleAnswer = new ArrayList<>();
        mEditText = new ArrayList<>();


        // The loop below expects questions and defined_answers to hold an entry for every index of
        // mTypes.
        API.get(this).getRetrofitService().getRegistrationForm(getIntent().getStringExtra("acid"))
                .enqueue(new Callback<RegistrationForm>() {
                    @Override
                    public void onResponse(Response<RegistrationForm> response) {
                        if (response.isSuccess()) {
                            final String[] questions = response.body().getQuestions();
                            final String[][] defined_answers = response.body().getDefined_answers();

                            mTypes = response.body().getTypes();
                            // Every slot starts as an empty string, so an unanswered question is
                            // sent as "".
                            mResult = new String[mTypes.length];

                            Arrays.fill(mResult, "");

                            // 每道题目的index对应的type记录在了mType
                            for (int i = 0; i < mTypes.length; i++) {
                                final LayoutInflater inflater = LayoutInflater.from(CompleteForm.this);

                                //For single choice question
                                // R.layout.quesion_layout: TextView and RadioGroup
                                if ("singleSelect".equals(mTypes[i])) {
                                    View view = inflater.inflate(R.layout.question_layout, null);
                                    TextView title = (TextView) view.findViewById(R.id.tv_title);

                                    title.setText((i+1) + ". " + questions[i]);
                                    RadioGroup questionChoices = (RadioGroup) view.findViewById(R.id.rg_choices);

                                    for (String option : defined_answers[i]) {
                                        RadioButton rb = new RadioButton(CompleteForm.this);
                                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                        rb.setLayoutParams(params);
                                        rb.setText(option);
                                        rb.setTextSize(18f);
                                        // The tag holds the question index as an Integer, and the
                                        // click handler unboxes it to find which mResult slot to
                                        // write.
                                        rb.setTag(Integer.valueOf(i));
                                        rb.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                RadioButton selectedRadioButton = (RadioButton) v;
                                                // Only a checked button writes. Tapping another
                                                // button in the same group checks it and overwrites
                                                // the same slot with the new choice.
                                                if (selectedRadioButton.isChecked()) {
                                                    mResult[(int)v.getTag()] = selectedRadioButton.getText().toString();
                                                }
                                            }
                                        });
                                        questionChoices.addView(rb);
                                    }
                                    ((LinearLayout) findViewById(R.id.ll_questions)).addView(view);
                                }
                                //For multiple choice question
                                // R.layout.quesion_layout: TextView and LinearLayout; 一次addView(checkBox), 重複添加
                                else if ("multipleSelect".equals(mTypes[i])) {
                                    View view = inflater.inflate(R.layout.question_layout, null);
                                    TextView title = (TextView) view.findViewById(R.id.tv_title);

                                    title.setText((i+1) + ". " + questions[i]);
                                    // The radio group in the shared layout is hidden, and the
                                    // checkboxes are added to ll_question in the same view
                                    // instead.
                                    view.findViewById(R.id.rg_choices).setVisibility(View.GONE);

                                    for (String option : defined_answers[i]) {
                                        CheckBox cp = new CheckBox(CompleteForm.this);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                        cp.setLayoutParams(params);
                                        cp.setText(option);
                                        cp.setTextSize(18f);
                                        cp.setTag(Integer.valueOf(i));
                                        cp.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CheckBox cp = (CheckBox) v;
                                                if (cp.isChecked()) {
                                                    // Unchecking removes the first entry equal to the
                                                    // same index:text string, so each pick appears in
                                                    // the list only while its box is checked.
                                                    mMultipleAnswer.add((v.getTag().toString() + ":" + cp.getText()));
                                                } else {
                                                    mMultipleAnswer.remove(v.getTag().toString() + ":" + cp.getText());
                                                }
                                            }
                                        });
                                        ((LinearLayout) view.findViewById(R.id.ll_question)).addView(cp);
                                    }
                                    ((LinearLayout) findViewById(R.id.ll_questions)).addView(view);
                                }
                                //For free type question
                                else if ("text".equals(mTypes[i])) {
                                    View view = inflater.inflate(R.layout.edit_text, null);
                                    TextView title = (TextView) view.findViewById(R.id.tv_title);

                                    title.setText((i+1) + ". " + questions[i]);
                                    EditText editText = (EditText) view.findViewById(R.id.et_content);
                                    editText.setTag(Integer.valueOf(i));
                                    // Text fields are not read until submit, when their current
                                    // values are copied into mResult.
                                    mEditText.add(editText);
                                    ((LinearLayout) findViewById(R.id.ll_questions)).addView(view);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d("_DEBUG_", String.valueOf(t.getLocalizedMessage()));
                    }
                });
    }

    private void submitForm() {
        // the form has not been loaded yet
        if (mResult == null || mTypes == null) {
            return;
        }

        //data collection from edit text
        /**
         * mEditText中记录了edittext及所属题目的index
         * 这里复原到{@link #mResult}中
         */
        for (EditText editText : mEditText) {
            mResult[(int)editText.getTag()] = editText.getText().toString();
        }

        // mMultipleAnswer中记录了多选题目的答案, 给mResult
        // A multiple-choice answer is built afresh on each submit, so picks are not sent twice.
        for (int i = 0; i < mTypes.length; i++) {
            if ("multipleSelect".equals(mTypes[i])) {
                mResult[i] = "";
            }
        }
        for (String item : mMultipleAnswer) {
            // The question index is read up to the colon and the option text after it, e.g.
            // "2:Blue" appends "Blue," to mResult[2].
            int id = Integer.parseInt(item.substring(0, item.indexOf(':')));
            // Each pick adds a trailing comma. For example, "1:Red" then "1:Blue" give "Red,Blue,"
            // in mResult[1].
            mResult[id] += item.substring(item.indexOf(':') + 1) + ",";
        }

        //submit answers to server

        // 初始化一个二维数组, 长度是mResult[]的length;
        /**
         * 注意: 非多选题只会给第一个答案赋值 answers[questionIndex][0]
         */
        String[][] answers = new String[mResult.length][mMultipleAnswer.size() > 0 ? mMultipleAnswer.size() : 1];
        // Rows are sized to the total number of checkbox picks across all questions, with a
        // minimum of 1. For example, three picks give rows of three empty strings, so a
        // non-multiple question then sends its answer at [i][0] followed by two empty entries.
        for (int i = 0; i < answers.length; i++) {
            Arrays.fill(answers[i], "");
        }


        if (mResult != null && mTypes != null && mResult.length == mTypes.length) {
            for (int i = 0; i < mTypes.length; i++) {
                if (!"multipleSelect".equals(mTypes[i])) {
                    answers[i][0] = mResult[i];
                } else {
                    // split drops the trailing empty part, so "Red,Blue," becomes ["Red","Blue"].
                    // A question with no picks holds "", which splits to a single empty string.
                    // Either way the row replaces the pre-filled one and takes its own length.
                    answers[i] = mResult[i].split(",");
                }
            }

            HashMap<String, String> params = new HashMap<>();

            // Each position gets its own key, e.g. answers[1][0] and answers[1][1] for two picks
            // on question 1.
            for (int questionIndx = 0; questionIndx < answers.length; questionIndx++) {
                for (int answerIndx = 0 ; answerIndx < answers[questionIndx].length; answerIndx++) {
                    params.put("answers[" + questionIndx + "][" + answerIndx +"]", answers[questionIndx][answerIndx]);
                }
            }

            // The request carries the stored email and name and the same "acid" used to load the
            // form, with the answers in the params map.
            API.get(this).getRetrofitService().submitForm(MyPreference.getInstance(this).getEmail(), MyPreference.getInstance(this).getName(), getIntent().getStringExtra("acid"), params)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            if (response.isSuccess()) {
                                // On success a loading dialog is shown, and the chat join uses the
                                // acid, title, link and cover extras from the launching intent.
                                showLoadingDialog();
                                ChumiUtils.joinGroupChat(CompleteForm.this,
                                        getIntent().getStringExtra("acid"),
                                        getIntent().getStringExtra("title"),
                                        getIntent().getStringExtra("link"),
                                        getIntent().getStringExtra("cover")
                                );
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A failed submit is only logged and the inputs keep their values.
                            // Pressing submit again re-copies the text fields and rebuilds the
                            // multiple-choice answers from scratch.
                            Log.d("_DEBUG_", String.valueOf(t.getLocalizedMessage()));
                        }
                    });
        }
    }


}
