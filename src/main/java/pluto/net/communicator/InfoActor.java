package pluto.net.communicator;

/**
 * InfoServer 가 요청의 handler 이름으로 만들어 실행하는 업무 처리자
 */
public interface InfoActor {
	public void execute(InfoBeans arg) throws Exception;
}
