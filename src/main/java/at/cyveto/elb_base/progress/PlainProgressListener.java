package at.cyveto.elb_base.progress;

/**
 * Empfaengt den Fortschritt einer Operation.
 */
public interface PlainProgressListener {

    /**
     * @param progress Fortschritt von 0.0 bis 1.0
     */
    void onProgress(double progress);
}
