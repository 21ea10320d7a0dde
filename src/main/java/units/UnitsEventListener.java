/*
 * Callback that receives one units event as a type string and a data string.
 */
package units;

public interface UnitsEventListener {
    public void onUnitsEvent(String eventType, String eventData);
}
