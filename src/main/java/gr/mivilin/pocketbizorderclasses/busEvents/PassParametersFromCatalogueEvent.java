package gr.mivilin.pocketbizorderclasses.busEvents;

import java.util.ArrayList;

/**
 * EventBus event that carries the rows chosen in the catalogue back to the screen that opened it.
 * It is posted sticky, so a screen that registers later still receives it.
 */
public class PassParametersFromCatalogueEvent {

    private ArrayList parameters;

    /**
     * @param parameters the chosen catalogue rows.
     */
    public PassParametersFromCatalogueEvent(ArrayList parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the chosen catalogue rows, of the catalogue row type of the posting screen.
     */
    public ArrayList getParameters() {
        return parameters;
    }
}
