/*
 * Sets the selected state of a mode holder's button when run, so that step can be handed on as a
 * Runnable.
 */
package app.ui.adapter;

public final class SelectTextRunnable implements Runnable {
    public final CameraModeAdapter.ModeHolder target;

    public SelectTextRunnable(CameraModeAdapter.ModeHolder target) {
        this.target = target;
    }

    @Override
    public void run() {
        this.target.binding.button.setSelected(true);
    }
}
