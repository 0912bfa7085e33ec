package it.app3.mercury.interfaces;

/**
 * Eventi di ripresa e pausa dei Fragment
 */
public interface FragmentLifecycle {

    /**
     * Paired with onPauseFragment; implementers must provide both, even as no-ops.
     */
    void onResumeFragment();

    void onPauseFragment();
}
