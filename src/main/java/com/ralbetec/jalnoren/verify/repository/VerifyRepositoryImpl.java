/*
 * Builds the data for a verification screen: a title chosen by scene type, answer choices for a
 * two-number expression, and a tap-the-icons challenge. buildResult resets the shared result,
 * picks two icon groups, writes a colored hint naming them, then fills items with icons from those
 * groups plus random ones. result and items are fields reused by every call.
 */
package com.ralbetec.jalnoren.verify.repository;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ralbetec.jalnoren.verify.R;
import com.ralbetec.jalnoren.verify.base.config.VerifyConfig;
import com.ralbetec.jalnoren.verify.bean.VerifyItem;
import com.ralbetec.jalnoren.verify.bean.VerifyResult;
import com.ralbetec.jalnoren.verify.bean.VerifyTitle;
import com.ralbetec.jalnoren.verify.config.VerifyStrings;
import com.ralbetec.jalnoren.verify.utils.VerifyItemBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VerifyRepositoryImpl implements VerifyRepository {

    /**
     * Number of answer slots; the product and sum always land in the first six, so the last two
     * always hold distractors.
     */
    public static final int CHOICE_COUNT = 8;

    public List<VerifyItem> items = new ArrayList<>();
    public VerifyResult result;


    /**
     * Two spans per color, since setting the same span object on a Spannable again just moves it.
     */
    public ForegroundColorSpan blueSpan, redSpan, blueSpan2, redSpan2;
    public final int[] numberIcons = new int[]{
            R.drawable.number_0, R.drawable.number_1, R.drawable.number_2,
            R.drawable.number_3, R.drawable.number_4, R.drawable.number_5,
            R.drawable.number_6, R.drawable.number_7, R.drawable.number_8,
            R.drawable.number_9
    };

    public VerifyRepositoryImpl(Application app) {}

    @Override
    public VerifyTitle buildTitle(int type) {
        VerifyTitle verifyTitle = new VerifyTitle();
        verifyTitle.type = type;

        // 按场景类型选择标题与副标题
        int title;
        int subTitle;
        if (type == 1) {
            title = R.string.verify_title_parent_verify;
            subTitle = R.string.verify_title_parent_verify;
        } else if (type == 2 || type == 7) {
            title = R.string.verify_title_parent_center;
            subTitle = R.string.verify_title_parent_center;
        } else if ((type == 3 || type == 4 || type == 6 || type == 5) && !VerifyConfig.get().isLimitTraffic()) {
            title = R.string.verify_title_wifi;
            subTitle = R.string.verify_title_wifi_v2;
        } else {
            title = R.string.verify_title_limit;
            subTitle = R.string.verify_title_limit_v2;
        }
        verifyTitle.title = title;
        verifyTitle.subtitle = subTitle;
        return verifyTitle;
    }

    public final ForegroundColorSpan createSpan(String color) {
        return new ForegroundColorSpan(Color.parseColor(color));
    }

    @Override
    public int getTitleRes(int type) {
        // Unlike buildTitle, types 3 to 6 here give the wifi title without checking the
        // traffic-limit setting.
        if (type == 7) {
            return R.string.verify_title_parent_center;
        }  else if(type == 1) {
            return R.string.verify_title_parent_verify;
        } else if (type == 2) {
            return R.string.verify_title_parent_center;
        } else if (type == 3 || type == 4
                ||  type == 6 || type == 5) {
            return R.string.verify_title_wifi;
        } else {
            return R.string.verify_title_limit;
        }
    }

    @Override
    public int[] getNumberIcons() {
        return numberIcons;
    }

    @Override
    public int [] createChoices(int[] expressionParts) {
        return buildChoices(expressionParts);
    }

    // 乘积和加和各占一个随机位置，其余位置填入乘积附近的干扰数
    public final int[] buildChoices(int[] expressionParts) {
        int[] choices = new int[CHOICE_COUNT];
        int a = expressionParts[0];
        int b = expressionParts[1];
        int mulResult = a * b;
        // correctIndex is 0 to 5; plusIndex is drawn from 0 to 4 and moved up one at or past
        // correctIndex, so it is also 0 to 5 and never equal to it, e.g. correctIndex 2 and a draw
        // of 3 give 4.
        int correctIndex = (int) (Math.random() * (choices.length - 2));
        int addResult = a + b;
        int plusIndex = (int) (Math.random() * (choices.length - 3));
        if (plusIndex >= correctIndex) {
            plusIndex++;
        }
        List<Integer> list = new ArrayList<>();
        // Distractors lie within 10 of the product, clamped to 1..99, minus the product and sum;
        // for 3 and 4 that is 2 to 22 without 12 and 7.
        int start = mulResult - 10, end = mulResult + 10;
        if (start < 1) start = 1;
        if (end > 99) end = 99;
        for (int i = start; i <= end; i++) {
            if (i != mulResult && i != addResult){
                list.add(i);
            }
        }
        for (int i = 0; i < choices.length; i++) {
            if (correctIndex == i) {
                choices[i] = mulResult;
            } else if (plusIndex == i) {
                choices[i] = addResult;
            } else {
                int randomIndex = (int) (Math.random() * list.size());
                choices[i] = list.get(randomIndex);
                list.remove(randomIndex);
            }
        }
        return choices;
    }

    @Override
    public VerifyResult buildResult(){
        if (result == null) {
            result = new VerifyResult();
        }
        items.clear();
        result.reset();
        initSpans();
        // Order matters: the hint and the items read the indices pickOptions sets, and the hint
        // needs the spans initSpans creates.
        pickOptions();
        buildHintText();
        generateItems();
        result.setItems(items);
        return result;
    }

    public final void generateItems() {
        items.clear();

        // addRandomItems sizes its fill from items.size(), so the group icons must go in first.
        addTimeItems();   // 先加控制数量的两种图标
        addRandomItems(); // 再加剩余的随机图标

    }

    public final void buildHintText() {
        int a = result.getFirstIndex();
        int b = result.getSecondIndex();

        String[] names = VerifyStrings.names;
        // The text before the first name is 10 characters with its trailing space and the joiner
        // between names is 3, as the span offsets below assume.
        String hint = "\u8bf7\u70b9\u51fb\u4e0b\u56fe\u4e2d\u6240\u6709\u7684 " +
                names[a] + " \u548c " + names[b];

        int lenA = names[a].length();
        int len = hint.length();

        SpannableString span = new SpannableString(hint);
        // For a two-character first name: 0-10 blue, 10-12 red, 12-15 blue, 15 to the end red.
        span.setSpan(blueSpan, 0, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(redSpan, 10, 10 + lenA, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(blueSpan2, 10 + lenA, 13 + lenA, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(redSpan2, 13 + lenA, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        result.setHint(span);
    }

    public final void pickOptions() {
        List<Integer> list = new ArrayList<>();
        // Skipping the two indices result currently holds makes the new pair differ from them; at
        // least two candidates must remain.
        for (int i = 0; i < VerifyStrings.names.length; i++) {
            if (i != result.getFirstIndex() && i != result.getSecondIndex()) {
                list.add(i);
            }
        }
        Collections.shuffle(list);
        result.setFirstIndex(list.get(0));
        result.setSecondIndex(list.get(1));
    }

    public final void addTimeItems() {
        long time = System.currentTimeMillis();
        int count1, count2;
        // Even milliseconds give 1 and 1, total 2; odd ones split 3 by the parity of the seconds,
        // e.g. 1001 ms is second 1, giving 2 then 1.
        if(time % 2 == 0) {
            count1 = count2 = 1;
        } else {
            long time1 = (time/1000) % 2;
            count1 = (int) (time1 + 1);
            count2 = 3 - count1;
        }
        result.setTotal(count1 + count2);
        items.addAll(VerifyItemBuilder.createGroupItems(count1, result.getFirstIndex()));
        items.addAll(VerifyItemBuilder.createGroupItems(count2, result.getSecondIndex()));
    }

    public final void addRandomItems() {
        // Six icons per challenge, so 4 or 3 random icons follow the 2 or 3 group icons.
        int remaining = 6 - items.size();
        List<Integer> pool = new ArrayList<>();
        // Indices 0 to 48 span seven groups of seven; excluding both chosen groups keeps random
        // icons out of them.
        for (int i = 0; i < 49; i++) {
            if (VerifyItemBuilder.isOutsideGroups(i, result.getFirstIndex(), result.getSecondIndex())) {
                pool.add(i);
            }
        }
        items.addAll(VerifyItemBuilder.createRandomItems(pool, remaining));
        // Mixes the group icons, added first, in with the random ones.
        Collections.shuffle(items);
    }

    public final void initSpans() {
        if(blueSpan == null) blueSpan = createSpan("#4B5A95");
        if(redSpan == null) redSpan = createSpan("#FF5656");
        if(blueSpan2 == null) blueSpan2 = createSpan("#4B5A95");
        if(redSpan2 == null) redSpan2 = createSpan("#FF5656");
    }
}
