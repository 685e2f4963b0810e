/*
 * Holds one lesson's subject, teacher, content taught and homework as plain strings; any of them
 * may be null when the response omits that key.
 */
package com.solranor.sophia.beans;

/**
 * Detail of one lesson, from url_GetDetalheAula.
 */
public class ScheduleDetailBeans {

    private String Disciplina;
    private String Professor;
    private String Conteudo;
    private String Tarefa;

    public String getDisciplina() {
        return Disciplina;
    }

    public String getProfessor() {
        return Professor;
    }

    public String getConteudo() {
        return Conteudo;
    }

    public String getTarefa() {
        return Tarefa;
    }
}
