package fr.seltatix.iam.workflow.servicetasks;

import java.util.Map;

import org.activiti.engine.delegate.JavaDelegate;
import org.junit.After;
import org.junit.Before;

import stubs.ElogServer;
import stubs.OtrsServer;

/**
 * Runs tasks through TaskBaseTest against fresh Elog and OTRS stand-ins on this machine.
 */
public abstract class StandInTestBase {

	protected ElogServer m_elog;

	protected OtrsServer m_otrs;

	@Before
	public void start() throws Exception {
		m_elog = new ElogServer(0, "test", "logon");
		m_otrs = new OtrsServer(0, "../stubs/otrs.txt");
	}

	@After
	public void stop() {
		m_elog.stop();
		m_otrs.stop();
	}

	/**
	 * Points the ccservices that TaskBaseTest put in the variables at the stand-ins.
	 */
	@SuppressWarnings("unchecked")
	static void pointAt(Map<String, Object> env, ElogServer elog, OtrsServer otrs, String logbook) {
		Map<String, Map<String, String>> ccServices = (Map<String, Map<String, String>>) env.get(Constants.VAR_CCSERVICES);
		ccServices.get("elog").put("url", "http://localhost:" + elog.port() + "/");
		ccServices.get("elog").put("name", logbook);
		ccServices.get("otrs").put("url", "http://soapuser:soappass@localhost:" + otrs.port() + "/otrs/rpc.pl");
	}

	protected void run(JavaDelegate task, String logbook, Map<String, Object> env) throws Exception {
		TaskBaseTest harness = new TaskBaseTest(task, env) {
		};
		pointAt(env, m_elog, m_otrs, logbook);
		harness.testTask();
	}

}
