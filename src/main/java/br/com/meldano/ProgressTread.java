package br.com.meldano;

/**
 * Progresso em bytes de uma compactacao ou extracao.
 */
public class ProgressTread {

    private long length;
    private long count;
    private int percent;

    /**
     * Comeca a contagem de length bytes em zero.
     */
    public void init(long length) {
        this.length = length;
        this.count = 0;
        this.percent = 0;
    }

    /**
     * Soma len bytes e atualiza o percentual.
     */
    public void calcPercent(int len) {
        count += len;
        percent = (int) Math.min(100, count * 100 / length);
    }

    public long getLength() {
        return length;
    }

    public int getPercent() {
        return percent;
    }

}
