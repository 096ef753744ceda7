/*
 * Runs a practice-exam screen. It fetches a paper's question categories from the exam server and
 * shows them in a horizontal list, then fetches each category's questions the first time that
 * category is picked. Questions are string-keyed maps kept in allsource, one list per category.
 * allsourceindex holds the current position in each list, and currentIndex picks the category.
 * setPaeData renders the current question into the WebView and rebuilds one answer button per
 * option, and taps on those buttons record the choice in the question's "useranswer" entry. The
 * back and next controls step through the category, and confirming at the end makes every later
 * render reveal the correct answer.
 */
package com.zenretec.lianxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.order.IndicaterAdapter;
import com.zenretec.tool.LmqTools;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test extends MyActivity {

    private ArrayList<HashMap<String, Object>> source1;
    private ArrayList<HashMap<String, Object>> source2;
    private ArrayList<HashMap<String, Object>> source3;
    private ArrayList<HashMap<String, Object>> source4;
    private TextView title;
    private WebView
            lianxi_test_title;

    private LinearLayout singlelinear, mutilinear, panduanlinear, zonghelinear;
    private Button single_item_1, single_item_2, single_item_3, single_item_4;
    private Button muti_item_1, muti_item_2, muti_item_3, muti_item_4;
    private Button panduan_item_1, panduan_item_2;
    private Button zonghe_item_1, zonghe_item_2, zonghe_item_3, zonghe_item_4;
    private LinearLayout test_bottom_back, test_bottom_search,
            test_bottom_goback, test_bottom_gonext;

    private Context mcontext;
    private int examtype = 0;
    /**
     * Message for the toast when a fetch fails. It is written on the AsyncTask's background thread
     * and read in onPostExecute. After a successful reply it holds the server's error_message
     * text.
     */
    private String errormes = "";
    private ProgressDialog pdialog;
    /**
     * Category maps with keys id, name and isselected, built by tranCategoryChild. Position i here
     * lines up with allsource.get(i) and allsourceindex.get(i).
     */
    private ArrayList<HashMap<String, Object>> testtitles;
    private String[] typetitles;
    private int typetitlecount = 0;

    /**
     * One question list per category. asyncGetCategory creates every list empty, and
     * asyncGetSubjectList replaces a list with the fetched questions. An empty list therefore
     * means "not loaded yet", and setSource relies on that.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> allsource;
    /**
     * Zero-based position of the displayed question in each category. It is kept across category
     * switches, so going back to a category resumes at the question last shown there.
     */
    private ArrayList<Integer> allsourceindex;
    private HorizontalListView lv;
    private IndicaterAdapter insa;

    private LinearLayout toplinear;
    private ViewGroup viewanswerslinear;

    /**
     * currentIndex is the selected category position, not a question position; it indexes
     * allsource and allsourceindex. currenttype is the question kind: 0 single, 1 multiple, 2
     * true/false, 3 composite. It decides which layout shows and how a tap is stored.
     */
    private int currenttype = 0, currentIndex = 0, currentindex_1 = 0, currentindex_2 = 0, currentindex_3 = 0, currentindex_4 = 0;
    /**
     * Set to true when the completion dialog is confirmed, and nothing here sets it back to false.
     * While it is true, every call to setPaeData also reveals the correct answer.
     */
    private boolean hasdone = false;

    private String ksid = "", examtitle = "";
    /**
     * HTML with the correct answer, the user's answer and the explanation, built by
     * setRightAnswer. showRightAnswer shows it under the question.
     */
    private String rithganswer = "";

    @Override
    public void onCreate() {
        // The window feature is requested before setContentView, the order Android requires.
        // init() must run before initweb() because initweb configures the WebView that init looks
        // up. The category fetch starts last because its result path renders into those views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lianxi_test);
        mcontext = this;
        ksid = getIntent().getStringExtra("id");
        init();
        initweb();
        asyncGetCategory(ksid);
    }

    /**
     * Looks up every view this screen uses and wires the header back button and the four bottom
     * controls. Both back controls just finish the activity.
     */
    public void init() {
        Button iv = (Button) findViewById(R.id.back);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toplinear = (LinearLayout) findViewById(R.id.toplinear);
        lv = (HorizontalListView) findViewById(R.id.lv);
        viewanswerslinear = (ViewGroup) findViewById(R.id.viewGroup);
        title = (TextView) findViewById(R.id.title);
        lianxi_test_title = (WebView) findViewById(R.id.lianxi_test_title);
        singlelinear = (LinearLayout) findViewById(R.id.singlelinear);
        mutilinear = (LinearLayout) findViewById(R.id.mutilinear);
        panduanlinear = (LinearLayout) findViewById(R.id.panduanlinear);
        zonghelinear = (LinearLayout) findViewById(R.id.zonghelinear);

        single_item_1 = (Button) findViewById(R.id.single_item_1);
        single_item_2 = (Button) findViewById(R.id.single_item_2);
        single_item_3 = (Button) findViewById(R.id.single_item_3);
        single_item_4 = (Button) findViewById(R.id.single_item_4);
        muti_item_1 = (Button) findViewById(R.id.muti_item_1);
        muti_item_2 = (Button) findViewById(R.id.muti_item_2);
        muti_item_3 = (Button) findViewById(R.id.muti_item_3);
        muti_item_4 = (Button) findViewById(R.id.muti_item_4);
        panduan_item_1 = (Button) findViewById(R.id.panduan_item_1);
        panduan_item_2 = (Button) findViewById(R.id.panduan_item_2);
        zonghe_item_1 = (Button) findViewById(R.id.zonghe_item_1);
        zonghe_item_2 = (Button) findViewById(R.id.zonghe_item_2);
        zonghe_item_3 = (Button) findViewById(R.id.zonghe_item_3);
        zonghe_item_4 = (Button) findViewById(R.id.zonghe_item_4);

        test_bottom_back = (LinearLayout) findViewById(R.id.test_bottom_back);
        test_bottom_search =
                (LinearLayout) findViewById(R.id.test_bottom_search);
        test_bottom_goback = (LinearLayout) findViewById(R.id.test_bottom_goback);
        test_bottom_gonext = (LinearLayout) findViewById(R.id.test_bottom_gonext);

        test_bottom_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Reveals the correct answer and explanation for the current question without moving to
        // another question.
        test_bottom_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRightAnswer();

            }
        });

        test_bottom_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();

            }
        });

        // Advancing is delayed by a second in goNext rather than done at once.
        test_bottom_gonext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();

            }
        });

    }

    /**
     * Stores the answer for a single-choice or true/false question by replacing the whole
     * "useranswer" value. Passing "" clears it back to unanswered.
     */
    public void setSigleAnswer(String answer) {
        allsource.get(currentIndex).get(allsourceindex.get(currentIndex))
                .put("useranswer", answer);
    }

    /**
     * @param tag   0=选中1=非选中
     * @param answer
     */
    public void setMutiAnswer(int tag, String answer) {
        // Adds an option letter to, or removes one from, the comma-separated "useranswer" of the
        // current multiple-choice question. The value starts as "" from tranSubjectChild, and a
        // remove request on an empty value changes nothing.
        String lo =
                allsource.get(currentIndex).get(allsourceindex.get(currentIndex))
                        .get
                                ("useranswer").toString();
        if (lo.length() == 0) {
            if (tag == 0) {
                allsource.get(currentIndex)
                        .get(allsourceindex.get(currentIndex))
                        .put("useranswer", answer);
            }

        } else {
            // Example: with "A,C" stored, adding "B" gives "A,C,B", and removing "A" gives "C".
            // Removing the only letter leaves "", which is stored back as unanswered.
            String[] li = lo.split(",");
            String newstr = "";
            if (tag == 0) {
                // This is a substring test. It stops a letter that is already present from being
                // appended a second time.
                if (lo.contains(answer))
                    return;
                newstr = lo + "," + answer;

            } else {
                // Rebuilds the list from every letter except the one being removed, adding commas
                // only between kept entries.
                for (int i = 0; i < li.length; i++) {
                    if (!li[i].equalsIgnoreCase(answer)) {
                        if (newstr.length() > 0) {
                            newstr = newstr + "," + li[i];
                        } else {
                            newstr = li[i];
                        }

                    }
                }

            }
            allsource.get(currentIndex)
                    .get(allsourceindex.get(currentIndex))
                    .put("useranswer", newstr);
        }
    }

    /**
     * Makes the category at index current and renders its current question. If the category's list
     * is still empty it fetches the questions first. A failed fetch also leaves the list empty, so
     * selecting the category again retries. The type argument only seeds currenttype; setPaeData
     * later resets it from the question's subtype.
     */
    public void setSource(int index, int type) {
        this.currenttype = type;
        this.currentIndex = index;
        if (allsource.get(index) == null || allsource.get(index).size() == 0) {
            asyncGetSubjectList(ksid,
                    testtitles.get(index).get("id").toString());
        } else
            setPaeData();
    }

    /**
     * @param title
     * @return 0=单选 1=多选 2=判断 3=综合
     */
    public int getItemType(String title) {
        // Classifies a category name by its leading characters. The tests run in order, so the
        // first matching prefix wins, and a name matching none of them counts as composite (3).
        // For example, a name starting with "判" yields 2.
        int type = 0;
        if (title.startsWith("单") || title.startsWith("最佳")) {
            type = 0;
        } else if (title.startsWith("多") || title.startsWith("配伍")) {
            type = 1;
        } else if (title.startsWith("判")) {
            type = 2;
        } else {
            type = 3;
        }
        return type;
    }

    /**
     * False while the categories or the current category's questions failed to load or are empty,
     * so there is no question to step to or answer.
     */
    private boolean hasQuestions() {
        return allsource != null && allsource.get(currentIndex).size() > 0;
    }

    public void goBack() {
        // Steps one question back, stopping at the first. For example, index 0 becomes -1 and is
        // clamped back to 0, so the same question is simply re-rendered.
        if (!hasQuestions()) return;
        int index = allsourceindex.get(currentIndex);
        if (--index <= 0) {
            index = 0;
        }
        allsourceindex.set(currentIndex, index);
        setPaeData();
    }

    public void goNext() {
        // Schedules goNext1 one second later on a Handler bound to this thread. Each tap schedules
        // its own step, so two quick taps advance two questions.
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goNext1();
            }
        }, 1000);
    }

    public void goNext1() {
        // Steps one question forward. Past the end, it stays on the last question and opens the
        // completion dialog. Example: in a 5-question category at index 4, the index becomes 5,
        // which is greater than 4, so it is clamped to 4 and showComplete runs before the same
        // question is re-rendered.
        if (!hasQuestions()) return;
        int index = allsourceindex.get(currentIndex);
        if (++index > (allsource.get(currentIndex).size() - 1)) {
            index = allsource.get(currentIndex).size() - 1;
            showComplete();
        }
        allsourceindex.set(currentIndex, index);
        setPaeData();
    }

    /**
     * Asks for confirmation that answering is finished. The negative button only closes the
     * dialog. The positive button sets hasdone and re-renders, so setPaeData then hides the answer
     * layouts and reveals the correct answer.
     */
    public void showComplete() {
        Dialog d = new AlertDialog.Builder(this)
                .setTitle("\u5b8c\u6210\u7b54\u9898")
                .setNegativeButton("\u53d6\u6d88", new
                        DialogInterface
                                .OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("\u786e\u5b9a", new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int
                            whichButton) {
                        hasdone = true;
                        setPaeData();
                    }
                }).create();
        d.show();
    }

    public void showAnswer() {

    }

    /**
     * Renders the current question of the current category. It updates the position counter, loads
     * the question HTML into the WebView, maps the subtype to currenttype, rebuilds the answer
     * buttons, and then either reveals the correct answer (when hasdone) or restores the user's
     * saved selection. Callers must make sure the category list is non-empty first.
     */
    public void setPaeData() {
        examtitle = "";
        HashMap<String, Object> info = allsource.get(currentIndex)
                .get(allsourceindex
                        .get
                                (currentIndex));
        int totalpage = allsource.get(currentIndex).size();
        // One-based position over the total. The third question of 10 shows "3/10".
        String titletext =
                (allsourceindex.get(currentIndex) + 1) + "/" + allsource.get
                        (currentIndex).size();
        examtitle = info.get("title").toString();
        String mrightanswer = info.get("answer").toString();
        String des = info.get("description").toString();
        String useranswer =
                info.get("useranswer").toString();

        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                try {
                    InputStream is = (InputStream) new URL(source).getContent();
                    drawable = Drawable.createFromStream(is, "src");
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    is.close();
                } catch (Exception e) {
                    return null;
                }

                return drawable;
            }

        };

        title.setText(titletext);
        setWebContent_Title(examtitle);
        // Subtypes 12 to 15 map to currenttype 0 to 3. Subtype 15 hides all four fixed layouts
        // here. Any other subtype leaves currenttype as setSource set it and leaves the layouts as
        // they were.
        int type = Integer.valueOf(info.get("subtype").toString());
        switch (type) {
            case 12:
                currenttype = 0;
                singlelinear.setVisibility(View.VISIBLE);
                mutilinear.setVisibility(View.GONE);
                panduanlinear.setVisibility(View.GONE);
                zonghelinear.setVisibility(View.GONE);
                break;
            case 13:
                currenttype = 1;
                singlelinear.setVisibility(View.GONE);
                mutilinear.setVisibility(View.VISIBLE);
                panduanlinear.setVisibility(View.GONE);
                zonghelinear.setVisibility(View.GONE);
                break;
            case 14:
                currenttype = 2;
                singlelinear.setVisibility(View.GONE);
                mutilinear.setVisibility(View.GONE);
                panduanlinear.setVisibility(View.VISIBLE);
                zonghelinear.setVisibility(View.GONE);
                break;
            case 15:
                currenttype = 3;
                singlelinear.setVisibility(View.GONE);
                mutilinear.setVisibility(View.GONE);
                panduanlinear.setVisibility(View.GONE);
                zonghelinear.setVisibility(View.GONE);
                break;
        }
        // The number of option buttons comes from the question's selectnum. True/false questions
        // always get exactly two buttons, whatever selectnum says.
        int count = Integer.valueOf(info.get("selectnum").toString());
        if (currenttype == 2) {
            count = 2;
        }
        // Removes the previous question's buttons so the options don't pile up across renders.
        if (viewanswerslinear.getChildCount() > 0) {
            viewanswerslinear.removeAllViews();
        }
        for (int i = 0; i < count; i++) {
            final int index = i;
            final Button bt = new Button(this);
            bt.setBackgroundResource(0);
            // The tag marks the selection state, 0 for unselected and 1 for selected. The click
            // handler reads it to decide between selecting and deselecting.
            bt.setTag(0);
            if (currenttype == 2) {
                bt.setText(i == 0 ? "√" : "×");
            } else {
                // Option letters count up from 'A'; for example, i = 2 gives "C".
                String dd = "" + (char) ('A' + i);
                bt.setText(dd);
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            bt.setLayoutParams(param);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read before clearCheckforAuto resets every tag to 0. That way a
                    // tap on the already-selected single-choice button still sees 1 and deselects
                    // it, while a tap on another button selects only that one.
                    int tag = Integer.valueOf(bt.getTag().toString());
                    if (currenttype != 1) {
                        clearCheckforAuto();
                    }
                    if (tag == 1) {
                        /**
                         * 0=非选中1=选中
                         */
                        setCheckforAuto(false, index, false);
                        if (currenttype == 1) {
                            String dd = "" + (char) ('A' + index);
                            setMutiAnswer(tag, dd + "");
                        } else {
                            setSigleAnswer("");
                        }
                    } else {
                        // Selecting stores the option letter. For true/false questions the stored
                        // letter is "A" or "B", which getAnswer and tranAnswer read back as √ and
                        // ×.
                        setCheckforAuto(true, index, false);
                        String dd = "" + (char) ('A' + index);
                        if (currenttype == 1) {
                            setMutiAnswer(tag, dd);
                        } else {
                            setSigleAnswer(dd);
                        }
                    }
                }
            });
            Drawable dr = mcontext
                    .getResources()
                    .getDrawable(R.drawable.lianxi_test_select_nomal);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            bt.setCompoundDrawables(dr, null, null, null);
            // Inserting at position i keeps each child's index equal to its option index, which
            // setCheckforAuto and getAnswer's letter-to-index mapping depend on.
            viewanswerslinear.addView(bt, i);
        }

        // After completion the fixed layouts are hidden and the dynamic buttons show the correct
        // answer in red instead of the user's choice.
        if (hasdone) {
            singlelinear.setVisibility(View.GONE);
            mutilinear.setVisibility(View.GONE);
            panduanlinear.setVisibility(View.GONE);
            zonghelinear.setVisibility(View.GONE);
            setRightAnswer();
        } else {
            switch (currenttype) {
                case 0:
                    singlelinear.setVisibility(View.VISIBLE);
                    mutilinear.setVisibility(View.GONE);
                    panduanlinear.setVisibility(View.GONE);
                    zonghelinear.setVisibility(View.GONE);
                    break;
                case 1:
                    mutilinear.setVisibility(View.VISIBLE);
                    singlelinear.setVisibility(View.GONE);
                    panduanlinear.setVisibility(View.GONE);
                    zonghelinear.setVisibility(View.GONE);
                    break;
                case 2:
                    panduanlinear.setVisibility(View.VISIBLE);
                    singlelinear.setVisibility(View.GONE);
                    mutilinear.setVisibility(View.GONE);
                    zonghelinear.setVisibility(View.GONE);
                    break;
                case 3:
                    zonghelinear.setVisibility(View.VISIBLE);
                    singlelinear.setVisibility(View.GONE);
                    mutilinear.setVisibility(View.GONE);
                    panduanlinear.setVisibility(View.GONE);
                    break;
                default:
                    zonghelinear.setVisibility(View.GONE);
                    singlelinear.setVisibility(View.GONE);
                    mutilinear.setVisibility(View.GONE);
                    panduanlinear.setVisibility(View.GONE);
                    break;
            }
            // Re-applies the saved answer to the freshly built buttons, so returning to a question
            // shows what was chosen before. An empty answer just leaves every button cleared.
            setAnswerForAuto(getAnswer(useranswer), false);

        }
    }

    /**
     * Converts a stored answer to display text for the reveal HTML. An empty answer gives "".
     * Multiple-choice letters are joined, a true/false value becomes √ or ×, and every other type
     * passes through unchanged.
     */
    public String tranAnswer(String answer) {
        String result = "";
        if (answer.length() == 0) {
            result = "";
            return result;
        }
        switch (currenttype) {
            case 0:
                result = answer;
                break;
            case 1:
                String[] answers = answer.split(",");
                for (int i = 0; i < answers.length; i++) {
                    if (result.length() == 0) {
                        result = answers[i];
                    } else {
                        // The pieces are joined with no separator, so "A,C" displays as "AC".
                        result = result + answers[i];
                    }
                }
                break;
            case 2:
                // "False" or "B", in any letter case, means ×; any other non-empty value means √.
                if (answer.equalsIgnoreCase("False")
                        || answer.equalsIgnoreCase("B"))
                    result = "×";
                else
                    result = "√";
                break;
            case 3:
                result = answer;
                break;
            default:
                result = answer;
                break;
        }
        return result;
    }

    /**
     * Turns a comma-separated answer into zero-based option indexes, or null when the answer is
     * empty. For example, "A,C" gives [0, 2] by subtracting 65, the code of 'A', from each first
     * character. For true/false questions, "False" or "B" gives 1 and anything else gives 0, for
     * example "True" gives [0].
     */
    public int[] getAnswer(String useranswer) {
        int[] result;
        if (useranswer.length() == 0) {
            result = null;
            return result;
        }
        String[] answers = useranswer.split(",");
        result = new int[answers.length];
        for (int i = 0; i < answers.length; i++) {
            if (currenttype == 2) {
                int r = answers[i].equalsIgnoreCase("False")
                        || answers[i].equalsIgnoreCase("B") ? 1 : 0;
                result[i] = r;
            } else {
                int r = answers[i].charAt(0) - 65;
                result[i] = r;
            }
        }
        return result;
    }

    /**
     * Same as setAnswerForAuto, but it works on the fixed layout buttons through clearCheck and
     * setCheck rather than the generated ones.
     */
    public void setAnswer(int[] answer, boolean isright) {
        if (answer == null) {
            clearCheck();
            return;
        }
        clearCheck();
        for (int i = 0; i < answer.length; i++) {
            int data = answer[i];
            setCheck(true, data, isright);
        }
    }

    /**
     * Clears every generated button, then marks each given index as selected. With isright true
     * the marked buttons also turn red, which is how the correct answer is shown.
     */
    public void setAnswerForAuto(int[] answer, boolean isright) {
        if (answer == null) {
            clearCheckforAuto();
            return;
        }
        clearCheckforAuto();
        for (int i = 0; i < answer.length; i++) {
            int data = answer[i];
            setCheckforAuto(true, data, isright);
        }
    }

    /**
     * Reveals the current question's correct answer. It marks the correct options in red on the
     * generated buttons, which replaces the user's marks, then builds the explanation HTML and
     * shows it under the question.
     */
    public void setRightAnswer() {
        if (!hasQuestions()) return;
        String answer =
                allsource.get(currentIndex)
                        .get(allsourceindex.get(currentIndex))
                        .get("answer").toString();
        int[] rightanswer = getAnswer(answer);
        setAnswerForAuto(rightanswer, true);
        String des = allsource.get(currentIndex)
                .get(allsourceindex.get(currentIndex))
                .get("description")
                .toString();
        String useranswer = allsource.get(currentIndex)
                .get(allsourceindex.get(currentIndex))
                .get("useranswer")
                .toString();

        // Three parts joined by <br>: the converted correct answer, the converted user answer, and
        // the raw description HTML. It must be stored before showRightAnswer reads it.
        setWebContent_Right(
                "\u6b63\u786e\u7b54\u6848\uff1a" + tranAnswer(answer)
                        + "<br>\u60a8\u7684\u7b54\u6848:" + tranAnswer(useranswer)
                        + "<br>\u8bd5\u9898\u89e3\u6790:<br>" + des);
        showRightAnswer();
    }

    /**
     * Resets the fixed buttons of the layout chosen by currenttype to the normal drawable, black
     * text and tag 0. When currenttype is outside 0 to 3, nothing changes.
     */
    public void clearCheck() {
        Drawable dr = mcontext.getResources().getDrawable(
                R.drawable.lianxi_test_select_nomal);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        switch (currenttype) {
            case 0:
                single_item_1.setCompoundDrawables(dr, null, null, null);
                single_item_2.setCompoundDrawables(dr, null, null, null);
                single_item_3.setCompoundDrawables(dr, null, null, null);
                single_item_4.setCompoundDrawables(dr, null, null, null);
                single_item_1.setTextColor(Color.BLACK);
                single_item_2.setTextColor(Color.BLACK);
                single_item_3.setTextColor(Color.BLACK);
                single_item_4.setTextColor(Color.BLACK);
                single_item_1.setTag(0);
                single_item_2.setTag(0);
                single_item_3.setTag(0);
                single_item_4.setTag(0);
                break;
            case 1:
                muti_item_1.setCompoundDrawables(dr, null, null, null);
                muti_item_2.setCompoundDrawables(dr, null, null, null);
                muti_item_3.setCompoundDrawables(dr, null, null, null);
                muti_item_4.setCompoundDrawables(dr, null, null, null);
                muti_item_1.setTextColor(Color.BLACK);
                muti_item_2.setTextColor(Color.BLACK);
                muti_item_3.setTextColor(Color.BLACK);
                muti_item_4.setTextColor(Color.BLACK);
                muti_item_1.setTag(0);
                muti_item_2.setTag(0);
                muti_item_3.setTag(0);
                muti_item_4.setTag(0);
                break;
            case 2:
                panduan_item_1.setCompoundDrawables(dr, null, null, null);
                panduan_item_2.setCompoundDrawables(dr, null, null, null);
                panduan_item_1.setTextColor(Color.BLACK);
                panduan_item_2.setTextColor(Color.BLACK);
                panduan_item_1.setTag(0);
                panduan_item_2.setTag(0);
                break;
            case 3:
                zonghe_item_1.setCompoundDrawables(dr, null, null, null);
                zonghe_item_2.setCompoundDrawables(dr, null, null, null);
                zonghe_item_3.setCompoundDrawables(dr, null, null, null);
                zonghe_item_4.setCompoundDrawables(dr, null, null, null);
                zonghe_item_1.setTextColor(Color.BLACK);
                zonghe_item_2.setTextColor(Color.BLACK);
                zonghe_item_3.setTextColor(Color.BLACK);
                zonghe_item_4.setTextColor(Color.BLACK);
                zonghe_item_1.setTag(0);
                zonghe_item_2.setTag(0);
                zonghe_item_3.setTag(0);
                zonghe_item_4.setTag(0);
                break;
        }
    }

    /**
     * Resets every generated option button to the normal drawable, black text and tag 0.
     */
    public void clearCheckforAuto() {
        Drawable dr = mcontext.getResources().getDrawable(
                R.drawable.lianxi_test_select_nomal);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        int size = viewanswerslinear.getChildCount();
        for (int i = 0; i < size; i++) {
            Button bt = (Button) viewanswerslinear.getChildAt(i);
            bt.setCompoundDrawables(dr, null, null, null);
            bt.setTextColor(Color.BLACK);
            bt.setTag(0);
        }
    }

    /**
     * Marks option index 0 to 3 as checked or unchecked on the fixed buttons of the current type's
     * layout, mapping index 0 to item_1 and so on. Other indexes are ignored. True/false has only
     * indexes 0 and 1.
     */
    public void setCheck(boolean ischecked, int index, boolean isright) {
        Drawable dr;
        if (ischecked)
            dr = mcontext.getResources().getDrawable(
                    R.drawable.lianxi_test_select_pressed);
        else
            dr = mcontext.getResources().getDrawable(
                    R.drawable.lianxi_test_select_nomal);

        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        switch (currenttype) {
            case 0:
                switch (index) {
                    case 0:
                        single_item_1.setCompoundDrawables(dr, null, null, null);
                        single_item_1
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            single_item_1.setTextColor(Color.RED);
                        break;
                    case 1:
                        single_item_2.setCompoundDrawables(dr, null, null, null);
                        single_item_2
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            single_item_2.setTextColor(Color.RED);
                        break;
                    case 2:
                        single_item_3.setCompoundDrawables(dr, null, null, null);
                        single_item_3
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            single_item_3.setTextColor(Color.RED);
                        break;
                    case 3:
                        single_item_4.setCompoundDrawables(dr, null, null, null);
                        single_item_4
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            single_item_4.setTextColor(Color.RED);
                        break;
                }
                break;
            case 1:
                switch (index) {
                    case 0:
                        muti_item_1.setCompoundDrawables(dr, null, null, null);
                        muti_item_1
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            muti_item_1.setTextColor(Color.RED);
                        break;
                    case 1:
                        muti_item_2.setCompoundDrawables(dr, null, null, null);
                        muti_item_2
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            muti_item_2.setTextColor(Color.RED);
                        break;
                    case 2:
                        muti_item_3.setCompoundDrawables(dr, null, null, null);
                        muti_item_3
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            muti_item_3.setTextColor(Color.RED);
                        break;
                    case 3:
                        muti_item_4.setCompoundDrawables(dr, null, null, null);
                        muti_item_4
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            muti_item_4.setTextColor(Color.RED);
                        break;
                }
                break;
            case 2:
                switch (index) {
                    case 0:
                        panduan_item_1.setCompoundDrawables(dr, null, null, null);
                        panduan_item_1.setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            panduan_item_1.setTextColor(Color.RED);
                        break;
                    case 1:
                        panduan_item_2.setCompoundDrawables(dr, null, null, null);
                        panduan_item_2
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            panduan_item_2.setTextColor(Color.RED);
                        break;
                }
                break;
            case 3:
                switch (index) {
                    case 0:
                        zonghe_item_1.setCompoundDrawables(dr, null, null, null);
                        zonghe_item_1
                                .setTag((ischecked == true) ? 1 : 0);
                        if (isright)
                            zonghe_item_1.setTextColor(Color.RED);
                        break;
                    case 1:
                        zonghe_item_2.setCompoundDrawables(dr, null, null, null);
                        zonghe_item_2
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            zonghe_item_2.setTextColor(Color.RED);
                        break;
                    case 2:
                        zonghe_item_3.setCompoundDrawables(dr, null, null, null);
                        zonghe_item_3
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            zonghe_item_3.setTextColor(Color.RED);
                        break;
                    case 3:
                        zonghe_item_4.setCompoundDrawables(dr, null, null, null);
                        zonghe_item_4
                                .setTag(ischecked == true ? 1 : 0);
                        if (isright)
                            zonghe_item_4.setTextColor(Color.RED);
                        break;
                }
                break;
        }
    }

    /**
     * Marks one generated button by its child position. The red colour is only ever added here;
     * clearCheckforAuto is what turns it back to black.
     */
    public void setCheckforAuto(boolean ischecked, int index, boolean isright) {
        Drawable dr;
        if (ischecked)
            dr = mcontext.getResources().getDrawable(
                    R.drawable.lianxi_test_select_pressed);
        else
            dr = mcontext.getResources().getDrawable(
                    R.drawable.lianxi_test_select_nomal);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        Button bt = (Button) viewanswerslinear.getChildAt(index);
        bt.setCompoundDrawables(dr, null, null, null);
        bt.setTag(ischecked == true ? 1 : 0);
        if (isright)
            bt.setTextColor(Color.RED);
    }

    /**
     * Fetches the paper's categories on a background thread, then builds the per-category state on
     * the UI thread and shows the first category. On failure allsource stays null, so hasQuestions
     * blocks navigation and the toast shows errormes.
     */
    public void asyncGetCategory(final String paperid) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> getcategorytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
            protected ArrayList<HashMap<String, Object>> doInBackground(
                    Void... param) {
                return getcategoriesList(paperid);
            }

            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                }

                // Each category gets an empty question list and a position of 0. Those lists are
                // filled later, when setSource finds them empty.
                if (result != null && result.size() > 0) {
                    testtitles = result;
                    allsource = new ArrayList<ArrayList<HashMap<String, Object>>>();
                    allsourceindex = new ArrayList<Integer>();
                    for (int i = 0; i < testtitles.size(); i++) {
                        ArrayList<HashMap<String, Object>> data = new
                                ArrayList<HashMap<String, Object>>();
                        allsource.add(data);
                        allsourceindex.add(0);
                    }

                    setIndic();

                } else {
                    Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        getcategorytask.execute();
        // The progress dialog is requested after the task starts. onPostExecute closes whatever
        // dialog pdialog holds at that moment.
        showProDialog("\u8bf7\u7a0d\u540e...");
    }

    /**
     * The dialog is built on the UI thread, so pdialog is set before onPostExecute cancels it.
     */
    @Override
    public void showProDialog(final String mes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdialog = new ProgressDialog(mcontext);
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);
                pdialog.setCancelable(true);
                pdialog.show();
            }
        });
    }

    /**
     * POSTs paperid as a UTF-8 form to the server's papercategories endpoint. The reply is
     * expected to be a JSON object with error_code, error_message and a data array. It returns the
     * parsed categories, or null with errormes set on any failure.
     */
    public ArrayList<HashMap<String, Object>> getcategoriesList(String paperid) {

        String url = LmqTools.BaseServerExamUrl + "papercategories?";
        ArrayList<HashMap<String, Object>> shijuanlist;
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("paperid", paperid));

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String body = EntityUtils.toString(entity);
            int status_code = response.getStatusLine().getStatusCode();

            System.out.println(status_code + "  " + body);
            // A non-200 status gives null and a message that starts with the status code.
            if (status_code != 200) {
                errormes = status_code + "\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25";
                return null;
            }
            JSONArray jArr = new JSONArray();
            JSONObject jb = new JSONObject(body);
            errormes = "";
            // getInt and getString throw when the key is missing. That throw lands in the catch
            // below, which also turns it into null.
            int error = jb.getInt("error_code");
            errormes = jb.getString("error_message");
            if (error != 0)
                return null;

            jArr = jb.getJSONArray("data");

            // An empty data array counts as a failure, so callers never receive an empty list from
            // here.
            if (jArr.toString().equalsIgnoreCase("[]")) {
                errormes = "\u6ca1\u6709\u6570\u636e";
                return null;
            }
            shijuanlist = tranCategoryChild(jArr.toString());

        } catch (Exception e) {
            System.out.println("getshijuanfenlei error happened  ");
            errormes = "\u83b7\u53d6\u6570\u636e\u5931\u8d25";
            shijuanlist = null;
            e.printStackTrace();
        }
        return shijuanlist;
    }

    /**
     * Maps each category object to {id, name, isselected = 0} and also records every name in
     * typetitles. An empty array returns null. On a JSONException, the entries parsed before the
     * error are returned.
     */
    public ArrayList<HashMap<String, Object>> tranCategoryChild(String json) {
        ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray jArr = new JSONArray(json);
            if (jArr.length() > 0) {
                typetitles = new String[jArr.length()];
                for (int i = 0; i < jArr.length(); i++) {
                    HashMap<String, Object> app = new HashMap<String, Object>();
                    JSONObject jObj = jArr.getJSONObject(i);
                    app.put("id", jObj.getInt("id"));
                    app.put("name", jObj.getString("name"));
                    // isselected starts at 0. setHSelection sets it to 1 for the highlighted
                    // category, presumably for IndicaterAdapter to read.
                    app.put("isselected", 0);
                    typetitles[i] = jObj.getString("name");
                    childs.add(app);
                }
            } else {
                childs = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return childs;

    }

    /**
     * Fetches one category's questions in the background. On success it stores them and renders
     * the first question. The list is stored under currentIndex as it stands when onPostExecute
     * runs.
     */
    public void asyncGetSubjectList(final String paperid, final String categoryid) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> getcategorytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
            protected ArrayList<HashMap<String, Object>> doInBackground(
                    Void... param) {
                return getSubjectList(paperid, categoryid);
            }

            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                }

                if (result != null && result.size() > 0) {
                    allsource.set(currentIndex, result);
                    setPaeData();

                } else {
                    Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        getcategorytask.execute();
        showProDialog("\u8bf7\u7a0d\u540e...");
    }

    /**
     * Same request pattern as getcategoriesList, sent to the subjectlist endpoint with both
     * paperid and categoryid. The same null-and-errormes rules apply on failure.
     */
    public ArrayList<HashMap<String, Object>> getSubjectList(String paperid, String categoryid) {

        String url = LmqTools.BaseServerExamUrl + "subjectlist?";
        ArrayList<HashMap<String, Object>> shijuanlist;
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("paperid", paperid));
            params.add(new BasicNameValuePair("categoryid", categoryid));

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String body = EntityUtils.toString(entity);
            int status_code = response.getStatusLine().getStatusCode();

            System.out.println(status_code + "  " + body);
            if (status_code != 200) {
                errormes = status_code + "\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25";
                return null;
            }
            JSONArray jArr = new JSONArray();
            JSONObject jb = new JSONObject(body);
            errormes = "";
            int error = jb.getInt("error_code");
            errormes = jb.getString("error_message");
            if (error != 0)
                return null;

            jArr = jb.getJSONArray("data");

            if (jArr.toString().equalsIgnoreCase("[]")) {
                errormes = "\u6ca1\u6709\u6570\u636e";
                return null;
            }
            shijuanlist = tranSubjectChild(jArr.toString());

        } catch (Exception e) {
            System.out.println("getsubjectlist error happened  ");
            errormes = "\u83b7\u53d6\u6570\u636e\u5931\u8d25";
            shijuanlist = null;
            e.printStackTrace();
        }
        return shijuanlist;
    }

    /**
     * Copies each question's fields into a map with typed values. Every later step reads answer,
     * description, title, selectnum and subtype through toString(), so a missing key fails the
     * whole parse.
     */
    public ArrayList<HashMap<String, Object>> tranSubjectChild(String json) {
        ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray jArr = new JSONArray(json);
            if (jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    HashMap<String, Object> app = new HashMap<String, Object>();
                    JSONObject jObj = jArr.getJSONObject(i);
                    app.put("id", jObj.getInt("id"));
                    app.put("categoryid", jObj.getInt("categoryid"));
                    app.put("paperid", jObj.getInt("paperid"));
                    app.put("parentid", jObj.getInt("parentid"));
                    app.put("title", jObj.getString("title"));
                    app.put("selectnum", jObj.getInt("selectnum"));
                    app.put("subtype", jObj.getInt("subtype"));
                    app.put("otn", jObj.getBoolean("otn"));
                    app.put("answer", jObj.getString("answer"));
                    app.put("description", jObj.getString("description"));
                    app.put("score", jObj.getInt("score"));
                    // "" marks a question as unanswered. setMutiAnswer, getAnswer and tranAnswer
                    // all treat a zero-length value that way.
                    app.put("useranswer", "");
                    childs.add(app);
                }
            } else {
                childs = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childs;
    }

    /**
     * Configures the WebView that shows question HTML. Links stay inside the view because
     * shouldOverrideUrlLoading returns false, and load errors are shown as a toast of the code and
     * description.
     */
    public void initweb() {
        try {
            lianxi_test_title.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load instead of proceeding.
                    handler.cancel();
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    Toast.makeText(mcontext, errorCode + "/" + description,
                            Toast.LENGTH_LONG).show();
                }
            });
            lianxi_test_title.getSettings().setJavaScriptEnabled(true);
            lianxi_test_title.requestFocus();
            lianxi_test_title.getSettings().setDefaultTextEncodingName("UTF-8");
            lianxi_test_title.getSettings().setAllowFileAccess(true);

            // 设置可以支持缩放
            lianxi_test_title.getSettings().setBuiltInZoomControls(true);
            lianxi_test_title.getSettings().setSavePassword(false);
            lianxi_test_title.getSettings().setDomStorageEnabled(true);
            lianxi_test_title.getSettings().setDisplayZoomControls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the WebView content with the question HTML. Unlike showRightAnswer, nothing is
     * appended after it.
     */
    public void setWebContent_Title(String mes) {
        lianxi_test_title.getSettings().setDefaultTextEncodingName("utf-8");// 网页内容的字符编码
        // mes为页面源代码字符串
        lianxi_test_title.loadData(mes, "text/html; charset=UTF-8", null);

    }

    /**
     * Only stores the HTML. Nothing is displayed until showRightAnswer runs.
     */
    public void setWebContent_Right(String mes) {
        rithganswer = mes;
    }

    /**
     * Shows the last question title rendered by setPaeData, two line breaks, then the answer HTML
     * from setWebContent_Right.
     */
    public void showRightAnswer() {
        lianxi_test_title.loadData(examtitle + "<br><br>" + rithganswer,
                "text/html; charset=UTF-8", null);
    }

    /**
     * Runs after the categories arrive. It builds the list adapter, highlights the first category
     * and loads it. setHListView must come first because setHSelection uses the adapter it
     * creates.
     */
    public void setIndic() {

        lv = (HorizontalListView) findViewById(R.id.lv);

        setHListView();
        setHSelection(0);

        int type = getItemType(testtitles.get(0).get("name").toString());
        setSource(0, type);
    }

    /**
     * Position of the highlighted category. setHSelection uses it to clear the old highlight
     * before setting the new one.
     */
    private int lastitem = 0;

    /**
     * Binds the category maps to the horizontal list, or hides the list when there are none. A tap
     * switches category only when LmqTools.isFastClick() returns false. Exceptions thrown while
     * switching are caught and printed.
     */
    public void setHListView() {
        if (testtitles == null || testtitles.size() == 0) {
            insa = null;
            lv.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.VISIBLE);
            insa = new IndicaterAdapter(mcontext, testtitles);
            lv.setAdapter(insa);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        if (!LmqTools.isFastClick()) {
                            setHSelection(position);
                            int type = getItemType(testtitles.get(position).get
                                    ("name").toString());
                            setSource(position, type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Re-applies the stored highlight to the new adapter. On the first call lastitem is 0.
            setHSelection(lastitem);
        }
    }

    /**
     * Moves the highlight by clearing isselected on the previous item and setting it on position.
     * It then refreshes the adapter and scrolls the list there. It needs a non-null insa and a
     * valid position in testtitles.
     */
    public void setHSelection(int position) {
        testtitles.get(lastitem).put("isselected", 0);
        testtitles.get(position).put("isselected", 1);
        lastitem = position;
        insa.notifyDataSetChanged();
        lv.setSelection(position);
    }

    /**
     * Keeps the category highlight in step with a ViewPager: selecting page n highlights category
     * n. The scroll callbacks do nothing.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            setHSelection(position);
        }
    }

}
