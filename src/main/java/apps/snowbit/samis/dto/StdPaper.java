/*
 * Wraps a paper number; toString gives its label, so paper 2 prints "Paper 2".
 */
package apps.snowbit.samis.dto;

public class StdPaper {
    private int paper;

    public StdPaper(int paper) {
        this.paper = paper;
    }

    public int getPaper() {
        return paper;
    }

    @Override
    public String toString() {
        return "Paper " + paper;
    }
}
