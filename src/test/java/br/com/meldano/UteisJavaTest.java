/*
 * Checks UteisJava on a small bean: generating class source from its getters, compiling Java
 * source held in a string or a file, and writing wrapper methods that call the bean.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class UteisJavaTest {

    /**
     * getIdade and getBudget carry SortedMethod order 1 and 2, getNome has none, and setNome is a
     * setter, so the tests can see ordering, type mapping and setter handling.
     */
    public static class Bean {

        public String getNome() {
            return "n";
        }

        @SortedMethod(1)
        public int getIdade() {
            return 1;
        }

        @SortedMethod(2)
        public double getBudget() {
            return 2;
        }

        public void setNome(String nome) {
        }
    }

    @Test
    void javaCodeFollowsSortedMethodOrder() {
        // Lines end with \r and tabs indent; each getter becomes a field named without "get",
        // ordered ones first by their number and then the rest, and the setter adds no field.
        assertEquals("\rpublic class Bean {\r\r\tprivate int Idade;\r\tprivate double Budget;\r\tprivate String Nome;\r}",
                UteisJava.getJavaCode(Bean.class));
        assertNull(UteisJava.getJavaCode(null));
    }

    @Test
    void compilesSourceStringsAndFiles() throws Exception {
        Class cls = UteisJava.getJavaCompiler("teste.Ola", "package teste; public class Ola { public String toString() { return \"ola\"; } }");
        assertEquals("ola", cls.getConstructor().newInstance().toString());
        // A syntax error gives null instead of an exception.
        assertNull(UteisJava.getJavaCompiler("teste.Erro", "package teste; public class Erro { int x = ; }"));

        File source = new File("gen/src/teste/Soma.java");
        source.getParentFile().mkdirs();
        // The file holds a Javadoc and a line comment, and the class name comes from its package:
        // teste.Soma.
        Files.write(source.toPath(), ("package teste;\n/**\n * soma\n */\npublic class Soma {\n"
                + "    // soma e multiplica\n"
                + "    public int somar(int a, int b) { return a + b; }\n"
                + "    public int multiplicar(int a, int b) { return a * b; }\n}\n").getBytes());
        Class soma = UteisJava.getJavaCompiler(source);
        assertEquals("teste.Soma", soma.getName());
        assertEquals(5, soma.getMethod("somar", int.class, int.class).invoke(soma.getConstructor().newInstance(), 2, 3));
        assertEquals(6, soma.getMethod("multiplicar", int.class, int.class).invoke(soma.getConstructor().newInstance(), 2, 3));
    }

    @Test
    void writesWrapperMethods() throws Exception {
        File out = new File("wrapper.txt");
        UteisJava.write(out, Bean.class);
        String text = new String(Files.readAllBytes(out.toPath()));
        // Each wrapper builds a new Bean over conn: a primitive is returned as is, a String is
        // turned into byte[] by UteisMetodos.objectToByte, and a void setter takes its argument as
        // arg0.
        assertTrue(text.contains("\npublic int getIdade(){\nreturn new Bean(conn).getIdade();\n}"), text);
        assertTrue(text.contains("\npublic byte[] getNome(){\nreturn UteisMetodos.objectToByte(new Bean(conn).getNome());\n}"), text);
        assertTrue(text.contains("\npublic void setNome(String arg0){\nnew Bean(conn).setNome(arg0);\n}"), text);
    }

}
