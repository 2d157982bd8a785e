/*
 * Bean holding a list of EvalLines, exposed through a plain getter and setter.
 */
package cn.com.tordavia.joyenglish.core.eval.result;

import java.util.List;

public class EvalJsonResult {

	private List<EvalLines> lines;

	public List<EvalLines> getLines() {
		return lines;
	}

	public void setLines(List<EvalLines> lines) {
		this.lines = lines;
	}

}
