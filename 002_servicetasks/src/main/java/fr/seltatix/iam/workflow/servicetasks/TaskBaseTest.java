/*
 * Parameterized JUnit base test that runs one delegate against a jMock DelegateExecution whose
 * getVariable answers from a variable map. The constructor stores the task and map and adds a
 * ccservices entry with otrs and elog service maps, the elog name set to test so Elog takes its
 * test branch. testTask then stubs getVariable for each map key and calls execute once.
 */
package fr.seltatix.iam.workflow.servicetasks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.jmock.Expectations;
import org.jmock.Mockery;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(value = Parameterized.class)
public abstract class TaskBaseTest {

	private JavaDelegate m_task;

	private Map<String, Object> m_env;
	

	public TaskBaseTest(JavaDelegate task, Map<String, Object> env) {

		m_env = env;
		
		m_task = task;

		LinkedHashMap<String, String> otrs = new LinkedHashMap<String, String>();
		otrs.put("url", "http://ticket-host.example/otrs/rpc.pl");
		LinkedHashMap<String, String> elog = new LinkedHashMap<String, String>();
		elog.put("url", "http://elog-host.example/elog/");
		elog.put("name", "test");
		LinkedHashMap<String, Map> ccServices = new LinkedHashMap<String, Map>();
		ccServices.put("elog", elog);
		ccServices.put("otrs", otrs);
		
		env.put(Constants.VAR_CCSERVICES, ccServices);
	}
	
	@Test
	public void testTask() throws Exception {

		// Mock execution object
		Mockery mockery = new Mockery();
		final DelegateExecution exec = mockery.mock(DelegateExecution.class);

		mockery.checking(new Expectations() {

			{
				// Only keys present in the map are stubbed; jMock fails any getVariable call for
				// another name.
				Iterator<Map.Entry<String, Object>> it = m_env.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Object> pairs = it.next();
					// Send back variables from the test environment
					allowing(exec).getVariable(pairs.getKey());
					will(returnValue(pairs.getValue()));
				}
			}
		});

		m_task.execute(exec);

	}

}
