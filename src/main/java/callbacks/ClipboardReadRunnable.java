package callbacks;

import com.cyritra.incorporated.superclipboard.BubbleTouchListener;
import com.cyritra.incorporated.superclipboard.CreateNoteDialogFragment;

/**
 * 9: the bubble's long press, which hands the clipboard's text to the window; 12: a saved note
 * closes its dialog.
 */
public final class ClipboardReadRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ClipboardReadRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                BubbleTouchListener listener = (BubbleTouchListener) target;
                listener.service.isLongPressed = true;
                listener.service.mBubbleView.performLongClick();
                return;
            }
            default:
                CreateNoteDialogFragment.invokeSaveDone((CreateNoteDialogFragment) target);
        }
    }
}
