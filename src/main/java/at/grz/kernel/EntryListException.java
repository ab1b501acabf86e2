package at.grz.kernel;

@SuppressWarnings("serial")
public class EntryListException extends RuntimeException {
    // die exception wird immer gefangen und nicht mehr weiter geworfen
}
