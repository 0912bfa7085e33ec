/*
 * Callback each answer widget fires after it stores a choice.
 */
package it.app3.mercury.widget.survey;

public interface ResponseListener {
	void onResponseSelected();
}
