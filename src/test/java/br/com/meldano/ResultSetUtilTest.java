/*
 * Exercises ResultSetUtil against a one-row table in an H2 in-memory database. setUp creates the
 * table, inserts the row and moves the result set onto it. Each test then reads that row by column
 * label, maps it onto the Pessoa bean, or checks column names. tearDown closes the connection.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResultSetUtilTest {

    /**
     * Has setters only; the tests read its private fields directly, which the enclosing class is
     * allowed to do.
     */
    public static class Pessoa {

        private String nome;
        private int idade;
        private double salario;
        private boolean ativo;
        private java.sql.Date nascimento;
        private byte[] foto;
        /**
         * Starts at 9 so the mapping test can show that a property without a column is still set,
         * to 0.
         */
        private long total = 9;

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setIdade(int idade) {
            this.idade = idade;
        }

        public void setSalario(double salario) {
            this.salario = salario;
        }

        public void setAtivo(boolean ativo) {
            this.ativo = ativo;
        }

        public void setNascimento(java.sql.Date nascimento) {
            this.nascimento = nascimento;
        }

        public void setFoto(byte[] foto) {
            this.foto = foto;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }

    private Connection conn;
    private ResultSet rs;

    @BeforeEach
    void setUp() throws Exception {
        // An in-memory H2 database is dropped when its last connection closes, so each test starts
        // with a fresh table.
        conn = DriverManager.getConnection("jdbc:h2:mem:rs");
        Statement st = conn.createStatement();
        // Quoted names keep their mixed case, which the label lookups and the case-sensitive
        // hasColumn check rely on.
        st.execute("create table pessoa (\"Nome\" varchar(20), \"Idade\" int, \"Salario\" decimal(10,2), \"Ativo\" boolean,"
                + " \"Nascimento\" date, \"Foto\" varbinary(10), \"Nota\" real, \"Registro\" timestamp)");
        st.execute("insert into pessoa values ('Ana', 30, 1500.50, true, date '1990-05-04', x'0102', 7.5, timestamp '2024-01-02 03:04:05')");
        rs = st.executeQuery("select * from pessoa");
        rs.next();
    }

    @AfterEach
    void tearDown() throws Exception {
        conn.close();
    }

    @Test
    void readsTypedValuesByLabel() {
        ResultSetUtil row = new ResultSetUtil(rs);
        assertEquals("Ana", row.getString("Nome"));
        assertEquals(30, row.getInt("Idade"));
        assertEquals(1500.50, row.getDouble("Salario"));
        assertTrue(row.getBoolean("Ativo"));
        assertEquals(java.sql.Date.valueOf("1990-05-04"), row.getDateSql("Nascimento"));
        assertArrayEquals(new byte[]{1, 2}, row.getBytes("Foto"));
        assertArrayEquals(new byte[]{1, 2}, row.getBlobByte("Foto"));
        assertEquals(7.5f, row.getFloat("Nota"));
        // getDate keeps the time of a timestamp column, not only the day.
        assertEquals(java.sql.Timestamp.valueOf("2024-01-02 03:04:05").getTime(), row.getDate("Registro").getTime());
        assertEquals(java.sql.Timestamp.valueOf("2024-01-02 03:04:05").getTime(), row.getTimestamp("Registro").getTime());
        // a missing column or another type gives the default
        assertEquals(0, row.getInt("Nome"));
        assertEquals(0, row.getLong("Idade"));
        assertNull(row.getString("Inexistente"));
        assertNull(row.getValue(""));
    }

    @Test
    void mapsTheRowOntoABean() {
        Pessoa p = ResultSetUtil.getData(Pessoa.class, rs);
        assertEquals("Ana", p.nome);
        assertEquals(30, p.idade);
        assertEquals(1500.50, p.salario);
        assertTrue(p.ativo);
        assertEquals(java.sql.Date.valueOf("1990-05-04"), p.nascimento);
        assertArrayEquals(new byte[]{1, 2}, p.foto);
        // There is no Total column, yet 0 replaces the initial 9.
        assertEquals(0, p.total);
    }

    @Test
    void hasColumnNeedsEveryName() {
        assertTrue(ResultSetUtil.hasColumn(rs, "Nome", "Idade"));
        // Every name must be found and names are case-sensitive, so the lowercase nome makes the
        // whole check false.
        assertFalse(ResultSetUtil.hasColumn(rs, "Nome", "nome"));
        assertFalse(ResultSetUtil.hasColumn(null, "Nome"));
    }

}
