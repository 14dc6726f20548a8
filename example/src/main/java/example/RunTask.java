/*
 * Does the host's part: runs one service task in a standalone in-memory Activiti engine, in a
 * process made of a start, a serviceTask of the given class and an end, with the process
 * variables read from a JSON file.
 * Usage: RunTask <task class> <variables file>
 */
package example;

import java.io.File;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;

import com.fasterxml.jackson.databind.ObjectMapper;

public class RunTask {

	private static final String PROCESS = "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\""
			+ " xmlns:activiti=\"http://activiti.org/bpmn\" targetNamespace=\"example\">"
			+ "<process id=\"task\" isExecutable=\"true\"><startEvent id=\"start\"/>"
			+ "<sequenceFlow id=\"toTask\" sourceRef=\"start\" targetRef=\"serviceTask\"/>"
			+ "<serviceTask id=\"serviceTask\" activiti:class=\"%s\"/>"
			+ "<sequenceFlow id=\"toEnd\" sourceRef=\"serviceTask\" targetRef=\"end\"/>"
			+ "<endEvent id=\"end\"/></process></definitions>";

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Map<String, Object> variables = new ObjectMapper().readValue(new File(args[1]), Map.class);
		ProcessEngine engine = ProcessEngineConfiguration.createStandaloneInMemProcessEngineConfiguration()
				.buildProcessEngine();
		try {
			engine.getRepositoryService().createDeployment()
					.addString("task.bpmn20.xml", String.format(PROCESS, args[0])).deploy();
			engine.getRuntimeService().startProcessInstanceByKey("task", variables);
		} finally {
			engine.close();
		}
	}

}
