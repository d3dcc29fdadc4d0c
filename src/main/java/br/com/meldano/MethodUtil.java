package br.com.meldano;

import java.lang.reflect.Method;

/**
 * Um metodo com o objeto e os argumentos com que sera chamado.
 */
public class MethodUtil {

    private Object objeto;
    private Method metodo;
    private Object[] args;

    public MethodUtil(Object objeto, Method metodo, Object... args) {
        this.objeto = objeto;
        this.metodo = metodo;
        this.args = args;
    }

    /**
     * Chama o metodo e devolve o seu retorno.
     */
    public Object runRetorn() {
        try {
            return metodo.invoke(objeto, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
