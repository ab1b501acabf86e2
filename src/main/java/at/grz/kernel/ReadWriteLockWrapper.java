package at.grz.kernel;

import at.cyveto.elb_base.tools.CommonTools;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/**
 * Der Read Write Lock der java Version wartet auch auf einen Writelock wenn bereits Writelocks oder Readlock vorhanden sind. Das heißt mann kann nicht einfach so weitere locks holen 
 */
public class ReadWriteLockWrapper {
	private  final static Logger logger = Logger.getLogger(ReadWriteLockWrapper.class);;
	private final ReentrantReadWriteLock lock;
	/**
	 * Every state change of the wrapper runs under this guard. readwriteFinisched is its
	 * condition, signalled after each release or downgrade so that waiting callers retry.
	 */
	private final ReentrantLock downGradeGuard;
	private final Condition readwriteFinisched;
	/**
	 * Threads already reported by setWriteLockNonBlockEVT. They are skipped so the same waiting
	 * thread is not returned twice, and the set is cleared once no thread is found.
	 */
	private final Set<Thread> lastBlockingTheads;
	/**
	 * One entry per read hold, so a thread appears once for each nested acquisition. The implicit
	 * upgrade releases exactly this many read holds.
	 */
	private final List<Thread> readLockHolders;
	/**
	 * Die anzahl die bei einem Lockupgrade nach einem Writerelease die Anzahl der
	 * Readlocks angibt, die wieder angefordert werden müssen.
	 */
	private int readLocksToReproduceAfterReleaseWrite = 0;
	
	public ReadWriteLockWrapper(){
		lock = new ReentrantReadWriteLock();
		downGradeGuard= new ReentrantLock();
		readwriteFinisched = downGradeGuard.newCondition();
		lastBlockingTheads = new HashSet<Thread>();
		readLockHolders = new ArrayList<Thread>();
	}
	
	/**
	 * The caller must hold the write lock. The guard is taken before the release, so no other
	 * wrapper call can take the lock between the write release and the read acquire.
	 */
	public void downGradeWrite2ReadLock(){
		downGradeGuard.lock();
		lock.writeLock().unlock();
		
		// Read holds released by an implicit upgrade are taken again first, before the explicit
		// read hold is added.
		doImplicitLockDowngradeIfNecessary();
		
		lock.readLock().lock();
		readLockHolders.add(Thread.currentThread());
		readwriteFinisched.signalAll();
		downGradeGuard.unlock();
	}
	
	public void setReadLock() throws InterruptedException {
		downGradeGuard.lock();
		try {
			// This is tryLock rather than lock because blocking while holding the guard would keep
			// out every releasing thread. await gives the guard up while waiting.
			while (!lock.readLock().tryLock()) {
				doWaitReadWriteFinished();
			}
			readLockHolders.add(Thread.currentThread());
		} finally {
			downGradeGuard.unlock();
		}
	}

	public void setWriteLock() throws InterruptedException {
		downGradeGuard.lock();
		try {
			// When the write lock is not free, an upgrade is tried. The caller waits only if both
			// fail.
			while ((!lock.writeLock().tryLock()) && (!tryImplicitLockUpgrade())) {
				doWaitReadWriteFinished();
			}
		} finally {
			downGradeGuard.unlock();
		}
	}
	
	/**
	 * @return true wenn der Lock upgrade für den thread der den Aufruf der Methode getätigt hat
	 * durchgeführt wurde
	 */
	private boolean tryImplicitLockUpgrade(){
		// A write hold by the current thread never gets here, because the reentrant tryLock
		// succeeds first.
		if (lock.isWriteLocked()){
			return false;
		}
		assert CommonTools.checkCondition(readLockHolders.size()>0):"Keine Schreib/Lesesperre und doch konnte der Writelock nicht angefordert werden";
		Thread t = Thread.currentThread();
		// The upgrade happens only when every read entry belongs to the current thread.
		for (Thread holder:readLockHolders){
			if (!(t.equals(holder))){
				return false;
			}
		}
		boolean write_locked = false;
		try{
			//vor der eigentlichen sperre alle Lesesperren enfernen
			for (int i=0; i<readLockHolders.size(); i++){
				lock.readLock().unlock();
			}
			write_locked = lock.writeLock().tryLock();
		}finally{
			if (!write_locked){
				logger.error("Es wurde versucht einen impliziten Lockupgrade zu machen. Dieser ist aber fehlgeschlagen.");
				//die zuvor entfernten Lesesperren wieder anfordern
				for (int i=0; i<readLockHolders.size(); i++){
					lock.readLock().lock();
				}
			}else{
				logger.info("Es wurde ein impliziter Lockupgrade durchgeführt.");
				//die Anzahl der Lesesperren merken, damit sie nach dem Freigeben
				//der Schreibsperre wieder angefordert werden
				readLocksToReproduceAfterReleaseWrite = readLockHolders.size();
				// The holds now live in the counter. For example, two nested read holds give a
				// counter of 2, restored as two holds and two entries on write release or
				// downgrade.
				readLockHolders.clear();
			}
		}
		return write_locked;
	}
	
	private void doImplicitLockDowngradeIfNecessary(){
		Thread t = Thread.currentThread();
		//die beim impliziten Lockupgrade freigegebenen Lesesperren wieder anfordern
		for (int i=0; i<readLocksToReproduceAfterReleaseWrite; i++){
			lock.readLock().lock();
			readLockHolders.add(t);
		}
		// The counter is reset so a later release does not take the read holds again.
		readLocksToReproduceAfterReleaseWrite = 0;
	}
	
	/**
	 * Durchsucht die threadliste nach einem thread der auf einen invokeandwait aufgerufen hast 
	 * und immer noch blockiert
	 * @param threadMap Abbildung, deren Keys die zu durchsuchenden threads sind
	 * @return der erste thread von dem gefunden wurde das er der Anforderung entspricht, ansonsten 
	 * null, wenn keiner gefunden wurde
	 */
	private Thread getInvokeAndWaitThread(Map<Thread,?>threadMap){
		for (Iterator<Thread> threadIt = threadMap.keySet().iterator();threadIt.hasNext();){
			Thread t = threadIt.next();
			// A candidate thread must be alive, not interrupted, in WAITING and not already
			// reported. A stack frame whose method name contains invokeAndWait marks it as waiting
			// on the event dispatch thread.
			if (t.isAlive() && !t.isInterrupted() && t.getState().equals(Thread.State.WAITING) && !lastBlockingTheads.contains(t)){
				boolean matches = false;
				for (StackTraceElement elem : t.getStackTrace()){
					if (elem.getMethodName().contains("invokeAndWait")){
						matches = true;
						break;
					}
				}
				if (matches){
					return t;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null once the write lock is held. On the event dispatch thread it may instead return
	 * a key of threadMap blocked in invokeAndWait, and then no write lock is held.
	 */
	public Thread setWriteLockNonBlockEVT(Map<Thread,?>threadMap) throws InterruptedException{
		try{
			downGradeGuard.lock();
			while ((!lock.writeLock().tryLock()) && (!tryImplicitLockUpgrade())) {
				if (EventQueue.isDispatchThread()){
					//auf dem EVT nicht blockieren: wartet ein anderer Thread per invokeAndWait
					//auf das EVT, wird dieser Thread zurückgegeben
					Thread th  = getInvokeAndWaitThread(threadMap);
					if (th != null){
						lastBlockingTheads.add(th);
						return th;
					}else{
						lastBlockingTheads.clear();
						// The wait is timed, so the stack scan repeats every 200 ms even without a
						// signal.
						readwriteFinisched.await(200,TimeUnit.MILLISECONDS);
					}
				}else{
					doWaitReadWriteFinished();	
				}
			}
			return null;
		}finally{
			downGradeGuard.unlock();
		}
	}
	
	public void removeReadLock() {
		try {
			downGradeGuard.lock();
			lock.readLock().unlock();
			// remove drops a single entry, matching one nested read hold.
			readLockHolders.remove(Thread.currentThread());
			readwriteFinisched.signalAll();
		} finally {
			downGradeGuard.unlock();
		}
	}
	public void removeWriteLock() {
		try {
			downGradeGuard.lock();
			/* der Write bleibt auch, wenn der Lock schlussendlich generell oder explizit auf read
			 * downgegraded wurde ein Writelock
			 */
			lock.writeLock().unlock();
			doImplicitLockDowngradeIfNecessary();
			readwriteFinisched.signalAll();
		} finally {
			downGradeGuard.unlock();
		}
	}
	private void doWaitReadWriteFinished() throws InterruptedException {
		readwriteFinisched.await();
	}
}
