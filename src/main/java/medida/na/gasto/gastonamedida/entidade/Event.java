package medida.na.gasto.gastonamedida.entidade;

/**
 * An event sent through the dispatchers; the name tells what happened.
 */
public class Event {

    private String nome;

    public Event(String nome) {
        this.nome = nome;
    }
}
