/*
 * Builds a multiplication question from two random digits, drawn as number icons, and fills eight
 * buttons with the repository's choices. A tap compares the button's value with the product and
 * calls onRight or onWrong. Each newPuzzle draws fresh digits and rebinds every button.
 */
package com.ralbetec.jalnoren.verify.activity.multi;

import android.widget.Button;
import android.widget.ImageView;

import com.ralbetec.jalnoren.verify.R;
import com.ralbetec.jalnoren.verify.activity.BaseVerifyActivity;

import java.util.Random;

/** Pick the product of the two digits shown. */
public class MultiVerifyActivity extends BaseVerifyActivity {

    private static final int[] CHOICE_IDS = {R.id.verify_choice_0, R.id.verify_choice_1, R.id.verify_choice_2,
            R.id.verify_choice_3, R.id.verify_choice_4, R.id.verify_choice_5, R.id.verify_choice_6,
            R.id.verify_choice_7};

    private final Random random = new Random();

    @Override
    protected int getLayoutId() {
        return R.layout.verify_multi;
    }

    @Override
    protected int getVoiceRes() {
        return R.raw.verify_voice_multi;
    }

    @Override
    protected void newPuzzle() {
        // nextInt(8) gives 0..7, so a and b lie in 2..9 and the icon array needs at least ten
        // entries.
        int a = 2 + random.nextInt(8);
        int b = 2 + random.nextInt(8);
        int[] icons = repository.getNumberIcons();
        ((ImageView) findViewById(R.id.verify_first)).setImageResource(icons[a]);
        ((ImageView) findViewById(R.id.verify_second)).setImageResource(icons[b]);
        // Example: a 3 and b 7 give 21; products range from 4 to 81.
        int answer = a * b;
        // The choices are built from the two factors and eight are read; only a choice equal to
        // the product counts as right.
        int[] choices = repository.createChoices(new int[]{a, b});
        for (int i = 0; i < CHOICE_IDS.length; i++) {
            int choice = choices[i];
            Button button = findViewById(CHOICE_IDS[i]);
            button.setText(String.valueOf(choice));
            button.setOnClickListener(v -> {
                if (choice == answer) {
                    onRight();
                } else {
                    onWrong();
                }
            });
        }
    }
}
