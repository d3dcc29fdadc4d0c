package br.com.meldano;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a list of tasks once, or repeatedly in INFINITY mode with a pause between rounds, and then
 * runs runFinally.
 */
public class ThreadUtil extends Thread {

    /**
     *
     * Determina o estado em que a Thread ficará. Se a propriedade LIVE
     * possuir o valor {@link ThreadLIVE#INFINITY} e timeSleep for maior que
     * zero, a Thread será executada em formato de loop infinito e somente será
     * parada quando houver uma chamada ao método interrupt();
     */
    public static enum ThreadLIVE implements Serializable {

        INFINITY, NORMAL
    }

    private Object valueReturn;

    private List<RunnableLinked> runAfter;

    /**
     * Será executado ao final da thread, para limpeza de variaveis por
     * exemplo
     */
    private Runnable runFinally;

    /**
     *
     * Lista de metodos que serão executados baseados em objetos {@link MethodUtil}
     */
    private List<MethodUtil> listaMetodo;

    private List<Runnable> listaRunnable;

    /**
     *
     * Quantos milisegundos a thread ficará descansando
     *
     */
    private long timeSleep;

    /**
     *
     * Determina o estado em que a Thread ficará. Se a propriedade LIVE
     * possuir o valor {@link ThreadLIVE#INFINITY} e timeSleep for maior que
     * zero, a Thread será executada em formato de loop infinito e somente será
     * parada quando houver uma chamada ao método interrupt();
     *
     */
    private ThreadLIVE LIVE;

    /**
     * @see ThreadLIVE#INFINITY
     *
     */
    public final static ThreadLIVE INFINITY = ThreadLIVE.INFINITY;

    /**
     * @see ThreadLIVE#NORMAL
     *
     */
    public final static ThreadLIVE NORMAL = ThreadLIVE.NORMAL;

    /**
     *
     * Lista de metodos que serão executados baseados em objetos
     * {@link Runnable}.
     *
     * Deverá ser utilizado juntamente com {@link #runAfter} para ligação de
     * resultados entre as duas ferramentas
     *
     * @see #runAfter
     */
    public List<Runnable> getListaMetodo() {
        return listaRunnable;
    }

    /**
     *
     * Lista de metodos que serão executados baseados em objetos {@link Runnable}
     * 
     * 
     * @see #runAfter
     */
    public void setListaMetodo(Runnable... listaRunnable) {
        if (listaRunnable == null) {
            this.listaRunnable = null;
            return;
        }
        this.listaRunnable = new LinkedList<Runnable>(Arrays.asList(listaRunnable));
    }

    /**
     * Define os metodos que serão executados após cada item da lista de
     * Runnables ao qual estiverem ligados. Deverá ser adicionado um objeto
     * {@link RunnableLinked} como parâmetro.
     */
    public void addRunAfter(RunnableLinked... runAfter) {
        if (runAfter == null) {
            this.runAfter = null;
            return;
        }
        // Replaces any earlier links rather than appending to them.
        this.runAfter = Arrays.asList(runAfter);
    }

    /**
     *
     * Metodos que serão executados após cada item da lista de métodos
     * {@link #listaRunnable} ao qual estiverem ligados, na forma de objetos
     * {@link RunnableLinked}.
     */
    public List<RunnableLinked> getRunAfter() {
        return this.runAfter;
    }

    /**
     * Método que será executado ao final da thread, após a execução da lista
     * de métodos
     */
    public Runnable getRunFinally() {
        return this.runFinally;
    }

    /**
     * Método que será executado ao final da thread, após a execução da lista
     * de métodos
     */
    public void setRunFinally(Runnable runFinally) {
        this.runFinally = runFinally;
    }

    /**
     *
     * Para guardar o valor do retorno da função principal do metodo futuramente
     */
    public void setValueReturn(Object valueReturn) {
        this.valueReturn = valueReturn;
    }

    /**
     *
     * Para recuperar o valor do retorno da função principal do metodo
     * futuramente
     */
    public Object getValueReturn() {
        return this.valueReturn;
    }

    /**
     *
     * Quantos milisegundos a thread ficará descansando
     */
    public long getTimeSleep() {
        return this.timeSleep;
    }

    /**
     * Quantos milisegundos a thread ficará descansando entre as execuções no
     * modo {@link ThreadLIVE#INFINITY}. Com valor menor ou igual a zero a
     * lista é executada uma única vez.
     *
     * @param miliSeg
     */
    public void setTimeSleep(long miliSeg) {
        this.timeSleep = miliSeg;
    }

    /**
     * Determina o estado em que a Thread ficará.
     *
     * @see ThreadLIVE
     */
    public ThreadLIVE getLIVE() {
        return this.LIVE;
    }

    /**
     * Determina o estado em que a Thread ficará.
     *
     * @see ThreadLIVE
     *
     * @param LIVE
     */
    public void setLIVE(ThreadLIVE LIVE) {
        this.LIVE = LIVE;
    }

    /**
     * Ignores the call unless the thread is NEW, so a second start does not throw
     * IllegalThreadStateException.
     */
    @Override
    public void start() {
        Thread.State st = super.getState();
        if (st.equals(Thread.State.NEW)) {
            super.start();
        }
    }

    /**
     * Holds this object's monitor for the whole run, sleeps included. A null LIVE runs the list
     * once.
     */
    @Override
    public synchronized void run() {
        try {
            if (INFINITY == LIVE) {
                runInfinite();
            } else {
                this.runLista();
            }
        } finally {
            // Runs even when a task throws. Its own exceptions are discarded, while a task's
            // exception still propagates after it.
            if (this.runFinally != null) {
                try {
                this.runFinally.run();
                } catch (Exception e) {
                    
                }
            }
        }
    }

    private synchronized void runInfinite() {
        do {
            this.runLista();
            // With timeSleep zero or negative, the list runs once even in INFINITY mode.
            if (timeSleep <= 0) {
                break;
            }
            // An interrupt during a round is noticed only here: the next sleep throws at once,
            // ending the loop after that round.
            try {
                Thread.sleep(timeSleep);
            } catch (InterruptedException e) {
                // interrupt() encerra o loop
                Thread.currentThread().interrupt();
                break;
            }
        } while (true);
    }

    private void runLista() {
        // Execução dos objetos MethodUtil
        if (listaMetodo != null) {
            for (MethodUtil metodo : listaMetodo) {
                // Only the result of the last MethodUtil in the round is kept.
                this.valueReturn = metodo.runRetorn();
            }
        }
        // Execução dos objetos Runnable
        if (listaRunnable != null) {
            for (Runnable metodo : listaRunnable) {
                // Each runnable is followed by the RunnableLinked instances linked to it before
                // the next one starts.
                metodo.run();
                runAfter(metodo);
            }
        }
    }

    private void runAfter(Runnable metodo) {
        if (runAfter != null) {
            for (RunnableLinked r : runAfter) {
                // Matched with equals, so unless the runnable overrides equals, a link must hold
                // the same instance that was added to the list.
                if (r.getMetodo().equals(metodo)) {
                    r.run();
                }
            }
        }
    }

    public void addMetodo(Runnable... metodo) {
        if (this.listaRunnable == null) {
            this.listaRunnable = new LinkedList<Runnable>();
        }
        // Appends to the current list, creating a growable one if none exists.
        this.listaRunnable.addAll(Arrays.asList(metodo));
    }

    /**
     * A task run after every run of the runnable given to its constructor.
     */
    public static abstract class RunnableLinked implements Runnable {

        private Runnable metodo;

        public RunnableLinked(Runnable metodo) {
            this.metodo = metodo;
        }

        public Runnable getMetodo() {
            return metodo;
        }

        @Override
        public abstract void run();

    }

}
