/*
 * Holds at most one active EvalContext in a static field, and every method is synchronized on the
 * class. Submitting ends any previous context before the new one begins. Cancel and stop both
 * clear the field, differing only in whether cancelEval or endEval is called.
 */
package cn.com.tordavia.joyenglish.core.eval;

import android.content.Context;

import java.io.IOException;

public class RecordEvalController {

    private static final String TAG = RecordEvalController.class.getSimpleName();


    private static EvalContext sEvalContext;

    private RecordEvalController() {
    }

    public static synchronized void submitEval(Context context, EvalContext evalContext) {
        if (sEvalContext != null) {
            sEvalContext.endEval();
        }
        sEvalContext = evalContext;
        // If beginEval throws IOException, the trace is printed but the context stays stored as
        // current.
        try {
            evalContext.beginEval(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void cancelEval() {
        if (sEvalContext != null) {
            sEvalContext.cancelEval();
        }
        sEvalContext = null;
    }

    public static synchronized void stopEval() {
        if (sEvalContext != null) {
            sEvalContext.endEval();
        }
        sEvalContext = null;
    }
}
