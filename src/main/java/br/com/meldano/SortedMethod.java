package br.com.meldano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Utilizar em metodos de classes beans mantidas pelo {@link UteisMetodos}
 *
 * Deverá ser utilizado de uma forma inteligente pois poderá atrapalhar o
 * sistema
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SortedMethod {

    /**
     * posição sequencial no qual aparecerão os métodos
     */
    int value() default 1;

}
