/*
 * Bridges a local ZeroMQ feed to the websocket river. activate creates the context and a
 * subscriber, then starts a worker thread that runs run(). That thread reads two-frame messages (a
 * topic frame, then a JSON body with "name" and "datapoints"). Each [timestamp, measure, quality]
 * triple becomes a one-element PDataValue array, which is passed to the injected IWebsocketSend.
 * Sends are serialized on a static lock and followed by a bounded wait. deactivate interrupts the
 * worker and terminates the context, which together end the receive loop.
 */
package com.ge.dspmicro.sample.websocketriver;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.machinegateway.types.PEnvelope;
import com.ge.dspmicro.machinegateway.types.PQuality;
import com.ge.dspmicro.machinegateway.types.PTimestamp;
import com.ge.dspmicro.river.api.TransferStatus;
import com.ge.dspmicro.websocketriver.send.api.IWebsocketSend;
import com.ge.dspmicro.websocketriver.send.api.WebSocketRiverRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZMQ;
import org.zeromq.ZMQ.Context;
import org.zeromq.ZMQ.Socket;

/**
 * An empty provide list means the component registers no service of its own, and any configuration
 * is ignored.
 */
@Component(name = WebsocketRiverSample.SERVICE_PID, provide = {}, configurationPolicy = ConfigurationPolicy.ignore)

public class WebsocketRiverSample implements Runnable {
	
	protected static final String SERVICE_PID = "com.ge.dspmicro.websocketriver.sample.send2";
	
	private static final Logger _logger = LoggerFactory.getLogger(WebsocketRiverSample.class);
	
	private IWebsocketSend wsRiverSend; 
	
	// Milliseconds sendData waits on _syncLock after each send before it returns.
	private static final int RECEIVE_TIMEOUT = 500; 
	// Static, so every instance of this component shares one lock and their sends never overlap.
	private static Object _syncLock = new Object();
	@SuppressWarnings("unused")
	private TransferStatus transferStatus = null; 
	
    private String zmq_config_file = System.getProperty("predix.home.dir") + "/appdata/zeromq_config.json";
    
    private Context context;
    private Socket mainSubscriber;
    private Thread worker;
    @SuppressWarnings("unused")
    private Socket publisher; 
	
	@Activate
	protected void activate(ComponentContext ctx) {
		
		if (_logger.isDebugEnabled()){
			_logger.debug("Starting sample " + ctx.getBundleContext().getBundle().getSymbolicName());
		}
		//ZMQ initialization 
		setZMQContext();
		// The empty prefix subscribes to every message published at this fixed address.
		mainSubscriber = addNewZMQSubscriber("", "tcp://localhost:35696");
    	(worker = new Thread(this)).start();
	}
	
	
	@Deactivate
	protected void deactivate(ComponentContext ctx) {
		
		// The interrupt only sets a flag, which the loop checks between messages. Terminating the
		// context makes a blocked receive fail, so run() leaves through its outer catch and closes
		// the subscriber.
		worker.interrupt();
		context.term();
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("Stopping sample " + ctx.getBundleContext().getBundle().getSymbolicName());
		}
	}
	

	@Reference
	protected void setWsRiverSend(IWebsocketSend sender) {
		this.wsRiverSend = sender; 
	}

	protected void unsetWsRiverSend(IWebsocketSend sender) {
		this.wsRiverSend = null; 
	}
	

	private void sendData(String name, Long timestamp, Double measure, Long qualityInt) throws IOException, URISyntaxException, InterruptedException {
		_logger.info("Running sendData...");
		
		System.out.println(qualityInt);
		PQuality quality;
		// The integer code selects the quality: 3 gives GOOD, and any code outside 0 to 3 (for
		// example 7) falls to NOT_SUPPORTED, the same as 0.
		switch(qualityInt.intValue()){
				case 0:
					quality = new PQuality(PQuality.QualityEnum.NOT_SUPPORTED);
					break;
				case 1:
					quality = new PQuality(PQuality.QualityEnum.BAD);
					break;
				case 2:
					quality = new PQuality(PQuality.QualityEnum.UNCERTAIN);
					break;
				case 3:
					quality = new PQuality(PQuality.QualityEnum.GOOD);
					break;
				default:
					quality = new PQuality(PQuality.QualityEnum.NOT_SUPPORTED);
					break;
		}
		ByteArrayInputStream pDataInputStream = constructPData(name, timestamp, measure, quality.getQualityEnum()); 
		WebSocketRiverRequest request = new WebSocketRiverRequest(); 
		request.setData(pDataInputStream);
		
		_logger.info("Sending Data...");
		// The lock must be held to call wait. Holding it across the send also keeps sends from all
		// instances one at a time.
		synchronized(_syncLock){

			wsRiverSend.send(request);
			// wait releases the lock and returns after 500 ms or an earlier notify. An interrupt
			// surfaces as InterruptedException, which run() handles.
			_syncLock.wait(RECEIVE_TIMEOUT);
		}
	}
	
	private ByteArrayInputStream constructPData(String name, Long timestamp, Double measure, PQuality.QualityEnum quality) throws URISyntaxException, IOException{ 
        // Each datapoint gets a fresh random id, so repeated values are never merged by id.
        UUID id = UUID.randomUUID(); 
        PDataValue pDataValue = new PDataValue(name, id, new PEnvelope(measure), quality);   
        pDataValue.setTimestamp(new PTimestamp(timestamp));

        //Pdata construction 
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The brackets wrap the single serialized value as a one-element array.
        out.write('[');
        out.write(pDataValue.toBytes());
        out.write(']');

        return new ByteArrayInputStream(out.toByteArray());
	
	}  
	
	private void setZMQContext(){
		context = ZMQ.context(1);  
	}
	
	private Socket addNewZMQSubscriber(String subID, String address){ 
        Socket subscriber = context.socket(ZMQ.SUB); 
		subscriber.connect(address);
		// Subscribing to a prefix as bytes in ZMQ.CHARSET; an empty prefix matches every topic.
		subscriber.subscribe(subID.getBytes(ZMQ.CHARSET));	
		return subscriber; 
	}
	
	private boolean closeZMQSubscriber(Socket subscriber){	
		subscriber.close();
		return true;  
	}
	
    private boolean exitZMQContext(Socket subscriber){	
    	boolean closed = closeZMQSubscriber(subscriber);
    	if(closed){  
        	context.term(); 
        	return true; 
    	} 
    	return false; 
	}

	@Override
	public void run() {
		try {

	        JSONParser jsonParser = new JSONParser();
	        
	        
			while(!Thread.currentThread().isInterrupted()){

				// first frame is the topic, which is skipped
				mainSubscriber.recvStr();
					
				// The second frame is the JSON body; messages are assumed to carry exactly these
				// two frames.
				String contents = mainSubscriber.recvStr();
				
				// A parse failure, or a message without "datapoints", skips only that message.
				try {
				JSONObject jsonObject = (JSONObject) jsonParser.parse(contents);
	             
	            String name = (String) jsonObject.get("name"); 
	             
	            JSONArray datapoints = (JSONArray) jsonObject.get("datapoints");
	            
					for(int i=0; i<datapoints.size();i++){
						// This ArrayList here represents [TS, Measure, Quality]
						// these variables are all in the same order they were 
						// inputted 
						ArrayList datapoint = (ArrayList) datapoints.get(i); 
										
						// A bad datapoint is logged and dropped, and the remaining points of the
						// message are still sent.
						try{ 
							// note the order of the casting is preserved
							// for sendData method 
							sendData(name, (Long) datapoint.get(0), ((Number) datapoint.get(1)).doubleValue(), (Long) datapoint.get(2));
							// Logging follows the send, so only points that were sent without
							// error are logged. The casts need whole-number timestamp and quality
							// values (parsed as Long), while the measure may be any number: [1500,
							// 2.5, 3] passes, but [1500, 2.5, 3.0] fails on the quality cast.
							_logger.info("Time Stamp:" + datapoint.get(0));
							_logger.info("Datapoint:" + datapoint.get(1));
							_logger.info("Quality:" + datapoint.get(2));
						}catch(InterruptedException e){
							// The remaining points of this message are still sent, because each
							// wait comes after its send; the while condition then stops the loop.
							Thread.currentThread().interrupt();
						}catch(Exception e){ 
							//catch malformatted data 
							_logger.warn("Skipped datapoint " + datapoint, e);
						}
					
					}
				} catch (Exception e) {
					_logger.error("Skipped message " + contents, e);
				}
				}
		} catch (Exception e) {
			// Any failure outside the per-message handling, such as a failed receive, ends the
			// loop for good.
			_logger.error("Error encountered while attempting to send the data", e);
		}
		// Reached whether the loop ended by interrupt or by exception, so the subscriber is closed
		// in either case.
		closeZMQSubscriber(mainSubscriber);
		
	
	}
	
	
}
