package fr.seltatix.iam.workflow.servicetasks;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.activiti.engine.delegate.JavaDelegate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runners.Parameterized.Parameters;

import stubs.ElogServer;
import stubs.OtrsServer;

/**
 * The harness's own job: each of this part's tasks, with the variables it reads.
 */
public class TasksTest extends TaskBaseTest {

	private static ElogServer s_elog;

	private static OtrsServer s_otrs;

	@Parameters
	public static Collection<Object[]> tasks() {
		return Arrays.asList(new Object[][] {
				{ new ElogCreationCompte(), ElogTest.variables(true) },
				{ new ElogChangementLabo(), ElogTest.variables(true) },
				{ new Otrs(), OtrsTest.variables("validator@example.org", "2026121710000017") } });
	}

	public TasksTest(JavaDelegate task, Map<String, Object> env) {
		super(task, env);
		StandInTestBase.pointAt(env, s_elog, s_otrs, "test");
	}

	@BeforeClass
	public static void start() throws Exception {
		s_elog = new ElogServer(0, "test");
		s_otrs = new OtrsServer(0, "../stubs/otrs.txt");
	}

	@AfterClass
	public static void ran() {
		try {
			assertEquals(2, s_elog.entries("test").size());
			assertEquals("closed successful", s_otrs.state("7"));
		} finally {
			s_elog.stop();
			s_otrs.stop();
		}
	}

}
