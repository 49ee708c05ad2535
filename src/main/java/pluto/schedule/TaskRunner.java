package pluto.schedule;

import java.util.Properties;

import pluto.config.eMsSystem;

/**
 * java pluto.schedule.TaskRunner <task class> [KEY=value ...]
 */
public class TaskRunner {

	public static void main(String[] args) throws Exception {
		create(args).run();
	}

	/** 설정과 KEY=value 로 init(Object) 를 부르고, (Properties) 또는 인자 없는 생성자로 작업을 만든다. */
	public static Task create(String[] args) throws Exception {
		Properties prop = eMsSystem.getProperties();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			prop.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Class<?> cls = Class.forName(args[0]);
		try {
			cls.getMethod("init", Object.class).invoke(null, prop);
		} catch (NoSuchMethodException e) {
		}
		try {
			return (Task) cls.getConstructor(Properties.class).newInstance(prop);
		} catch (NoSuchMethodException e) {
			return (Task) cls.getConstructor().newInstance();
		}
	}
}
