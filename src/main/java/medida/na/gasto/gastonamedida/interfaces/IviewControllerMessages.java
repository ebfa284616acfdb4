/*
 * Callbacks for reporting an exception or a text message as a toast.
 */
package medida.na.gasto.gastonamedida.interfaces;

public interface IviewControllerMessages {

    void onErro(Exception e);
    void onMessageToast(String newmessage);

}
