/*
 * Runs a floating four-function calculator whose text view is both the display and the entry
 * buffer. Digit and point taps edit that text, and operator and equals taps parse it back into a
 * BigDecimal. The left value lives in operand. An operator tap either captures it or, if another
 * operator is pending, applies that one first, so 2 + 3 then * already shows 5. Every result
 * passes through formatResult, which keeps it to about ten characters. attach must run before any
 * tap, since it finds the display and sets the '.' separator that readDisplay relies on.
 */
package cz.zallavex.floatingtools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

@SuppressLint("ClickableViewAccessibility")
class CalculatorTool extends FloatingTool {

    /**
     * Bounds for formatResult: magnitudes above maxValue, or nonzero ones below smallLimit, are
     * shown in scientific notation.
     */
    private static final BigDecimal maxValue = new BigDecimal("999999999"),
            smallLimit = new BigDecimal("0.00001");

    /**
     * operand is the running left-hand value and receives every result. storedOperand is the last
     * right-hand value, kept so repeated equals presses can reuse it.
     */
    private BigDecimal operand, storedOperand;
    private DecimalFormat formatter = new DecimalFormat();
    /**
     * Counts the characters on the display, including the point, and starts at 1 for the lone
     * initial digit; appendDigit refuses input once it reaches 10.
     */
    private byte digitCount = 1;
    // operators: 0 none, 1 add, 2 subtract, 3 multiply, 4 divide
    private byte pendingOperator = 0;
    /**
     * Holds the operator that the last equals press used, so it can be repeated; 0 means no
     * repeat, and an operator tap with nothing pending resets it.
     */
    private byte pendingEquals = 0;

    /**
     * True right after an operator or equals, so the next digit or point replaces the shown result
     * instead of extending it.
     */
    private boolean awaitingOperand = false;

    private AppCompatTextView display;

    /**
     * The constructor.
     */
    CalculatorTool(Context context, int toolId, String position) {
        super(context,toolId,position, R.layout.tool_calculator);
    }

    /**
     * With no pending operator, the display becomes the left operand. With one pending, the
     * display is the right operand and that operation runs now, leaving its result in operand and
     * on screen for chaining.
     */
    private void setOperator(byte newOp) {
        if (pendingOperator == 0) {
            operand = readDisplay();
            pendingEquals = 0;
        } else {
            storedOperand = readDisplay();
            applyOperation(storedOperand,pendingOperator);
        }
        pendingOperator = newOp;

        awaitingOperand = true;
        digitCount = 1;
    }

    /**
     * Combines this.operand (left) with the argument (right) under the operator code, stores the
     * result back into this.operand and shows it; code 0 or any unknown code changes nothing.
     */
    private void applyOperation(BigDecimal operand, byte operator) {
        BigDecimal result;
        switch (operator) {
            case 1:
                result = this.operand = this.operand.add(operand);
                display.setText(formatResult(result));
                break;
            case 2:
                result = this.operand = this.operand.subtract(operand);
                display.setText(formatResult(result));
                break;
            case 3:
                result = this.operand = this.operand.multiply(operand);
                display.setText(formatResult(result));
                break;
            case 4:
                try {
                    // Division keeps 100 fraction digits rounded half up, so a non-terminating
                    // quotient such as 1 / 3 does not throw. Dividing by zero still throws and
                    // shows the error text, which readDisplay later turns back into zero.
                    result = this.operand = this.operand.divide(operand, 100, RoundingMode.HALF_UP);
                    display.setText(formatResult(result));
                } catch (Exception e) {
                    card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    display.setText(R.string.calculator_error);
                }
                break;
            default:
                break;
        }
    }

    private String formatResult(BigDecimal result) {
        try {
            // Zero is handled first because the later branches would treat it as a tiny value and
            // print it in scientific notation.
            if (result.abs().compareTo(BigDecimal.ZERO) == 0) {
                return "0";
            } else if (result.abs().compareTo(BigDecimal.ONE) < 0) {
                if (result.abs().compareTo(smallLimit) < 0) {
                    // Values below 0.00001 use one integer digit and up to six fraction digits, so
                    // 0.0000012345678 becomes 1.234568E-6.
                    formatter.applyPattern("0.0E0");
                    formatter.setMaximumIntegerDigits(1);
                    formatter.setMaximumFractionDigits(6);
                } else {
                    // Values from 0.00001 up to 1 use plain notation with up to eight fraction
                    // digits, so 1 / 3 shows 0.33333333.
                    formatter.applyPattern("0");
                    formatter.setMaximumIntegerDigits(10);
                    formatter.setMaximumFractionDigits(8);
                }
                return formatter.format(result);

            } else if (result.abs().compareTo(maxValue) > 0) {
                // Values above 999999999 allow seven fraction digits, so 1234567890 shows
                // 1.2345679E9 after half-up rounding.
                formatter.applyPattern("0.0E0");
                formatter.setMaximumIntegerDigits(1);
                formatter.setMaximumFractionDigits(7);
                return formatter.format(result);

            }

            // Trailing zeros are stripped first, so a quotient carrying 100 digits of scale prints
            // as 2.5 rather than 2.5000. The plain string is kept unless it has a point and
            // exceeds ten characters.
            String out = result.stripTrailingZeros().toPlainString();
            final int floatingPoint = out.indexOf('.');
            if (floatingPoint != -1) {
                if (out.length() > 10) {
                    formatter.applyPattern("0");
                    formatter.setMaximumIntegerDigits(10);
                    // The fraction gets whatever remains of ten characters after the integer part,
                    // any minus sign and the point. For 12.3456789012 the point is at index 2, so
                    // 7 fraction digits give 12.3456789.
                    formatter.setMaximumFractionDigits(10 - floatingPoint - 1);
                    out = formatter.format(result);
                }
            }
            return out;
        } catch (Exception e) {
            card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return ((Context) host).getString(R.string.calculator_error);
        }

    }

    /**
     * Enforces the ten-character limit shared with the point key. When the text equals "0", or
     * after an operator, the digit replaces the text rather than extending it.
     */
    private void appendDigit(String digit) {
        if (digitCount < 10) {
            if (!display.getText().equals("0")) {
                if (awaitingOperand) {
                    // The replacing digit takes the slot that digitCount already counts, so the
                    // count is not raised here.
                    display.setText(digit);
                    awaitingOperand = false;
                } else {
                    display.setText(String.format("%s%s", display.getText(), digit));
                    digitCount++;
                }
            } else {
                display.setText(digit);
                awaitingOperand = false;
            }
        } else {
            card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    /**
     * Parses the shown text. When that fails, for example while the error text is shown, the
     * pending operator is dropped and zero is returned.
     */
    private BigDecimal readDisplay() {
        try {
            return new BigDecimal(display.getText().toString());
        } catch (Exception e) {
            card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            display.setText(R.string.calculator_error);
            pendingOperator = 0;
            return BigDecimal.ZERO;
        }
    }

    /**
     * Makes the window four tool sizes wide and five tall, with a corner radius of half a tool
     * size.
     */
    private void applySizes() {
        params.width = toolSize * 4;
        params.height = toolSize * 5;
        card.setRadius(toolSize / 2);
        display.setPadding(borderMargin * 2, borderMargin, borderMargin, borderMargin);
    }

    /**
     * Uses the alt_size dimension as the unit that applySizes multiplies into the key grid.
     */
    @Override
    void loadDimens() {
        toolSize = ((Context) host).getResources().getDimensionPixelSize(R.dimen.alt_size);
        borderMargin = ((Context) host).getResources().getDimensionPixelSize(R.dimen.ft_border_margin_medium);
        textSize = ((Context) host).getResources().getDimension(R.dimen.ft_text_size_medium);
    }

    @Override
    void onTap(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                // closeMode is toggled by long press: then this button closes the tool, otherwise it
                // clears the entry.
                if (closeMode) {
                    savePosition();
                    host.removeTool(toolId);
                } else {
                    // Clearing resets the entry and drops any pending operator, while operand,
                    // storedOperand and pendingEquals keep their values.
                    display.setText("0");
                    pendingOperator = 0;
                    awaitingOperand = false;
                    digitCount = 1;
                }
                break;
            case R.id.btn_plus:
                setOperator((byte) 1);
                break;
            case R.id.btn_minus:
                setOperator((byte) 2);
                break;
            case R.id.btn_multiply:
                setOperator((byte) 3);
                break;
            case R.id.btn_divide:
                setOperator((byte) 4);
                break;
            case R.id.btn_equals:
                // The first "=" reads the right operand and remembers the operator; later presses
                // reapply it, so 2 + 3 = = shows 5, then 8. A number typed or cleared since is
                // read instead.
                if (pendingEquals == 0 || !awaitingOperand) {
                    storedOperand = readDisplay();
                    applyOperation(storedOperand,pendingOperator);
                    pendingEquals = pendingOperator;
                } else {
                    applyOperation(storedOperand, pendingEquals);
                }
                // After equals, the result on screen serves as a new left operand for the next
                // operator, and the next digit starts a new number.
                pendingOperator = 0;
                awaitingOperand = true;
                digitCount = 1;
                break;
            case R.id.btn_0:
                appendDigit("0");
                break;
            case R.id.btn_1:
                appendDigit("1");
                break;
            case R.id.btn_2:
                appendDigit("2");
                break;
            case R.id.btn_3:
                appendDigit("3");
                break;
            case R.id.btn_4:
                appendDigit("4");
                break;
            case R.id.btn_5:
                appendDigit("5");
                break;
            case R.id.btn_6:
                appendDigit("6");
                break;
            case R.id.btn_7:
                appendDigit("7");
                break;
            case R.id.btn_8:
                appendDigit("8");
                break;
            case R.id.btn_9:
                appendDigit("9");
                break;
            case R.id.btn_point:
                // After an operator or equals, the point starts a new number as "0.", counted as
                // two characters. Otherwise it is added once, and a second point is ignored.
                if (awaitingOperand) {
                    display.setText("0.");
                    awaitingOperand = false;
                    digitCount = 2;
                } else if (!display.getText().toString().contains(".")) {
                    display.setText(String.format("%s.", display.getText()));
                    digitCount++;
                }
                break;
        }
    }

    @Override
    void onLongPress() {
        closeMode = !closeMode;
        if (closeMode) {
            actionButton.setImageResource(R.drawable.ic_close_black_48dp);
        } else {
            actionButton.setImageResource(R.drawable.ic_calc_clear_48dp);
        }
    }

    @Override
    void applyTheme() {
        super.applyTheme();

        int color = ContextCompat.getColor(card.getContext(), R.color.textPrimary);

        display.setTextColor(color);
        // Recolors each Button among the children of the card's first child, which is cast to
        // ConstraintLayout; the display and the action button are tinted separately.
        for (int i = 0; i < ((ConstraintLayout) card.getChildAt(0)).getChildCount(); i++) {
            if (((ConstraintLayout) card.getChildAt(0)).getChildAt(i) instanceof Button) {
                ((Button) ((ConstraintLayout) card.getChildAt(0)).getChildAt(i)).setTextColor(color);
                ((ConstraintLayout) card.getChildAt(0)).getChildAt(i).setBackgroundResource(R.drawable.ft_ripple);
            }
        }

        actionButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        actionButton.setBackgroundResource(R.drawable.ft_ripple);
    }

    @Override
    boolean attach() {
        super.attach();

        // The card's views are looked up only after super.attach has run.
        display = card.findViewById(R.id.tv_calc);
        
        card.findViewById(R.id.btn_multiply).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_point).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_0).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_equals).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_1).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_2).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_3).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_4).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_5).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_6).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_minus).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_divide).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_9).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_7).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_8).setOnTouchListener(touchListener);
        card.findViewById(R.id.btn_plus).setOnTouchListener(touchListener);

        applySizes();
        restorePosition();

        // Forcing '.' as the decimal separator keeps formatted results parsable by readDisplay,
        // because BigDecimal does not accept a locale comma.
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        sym.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(sym);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return true;
    }
}
