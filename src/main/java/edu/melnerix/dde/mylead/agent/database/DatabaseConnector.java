package edu.melnerix.dde.mylead.agent.database;

import edu.melnerix.dde.mylead.agent.metadata.FileRegistryEntry;
import edu.melnerix.dde.mylead.agent.notification.NotificationFileDescriber;
import edu.melnerix.dde.mylead.agent.subscription.SubscriptionDescriber;
import edu.melnerix.dde.mylead.agent.transfer.FileDescriber;
import edu.melnerix.dde.mylead.agent.transfer.IDPair;
import edu.melnerix.dde.mylead.agent.transfer.SpecialFileTransferDescriber;
import edu.melnerix.dde.mylead.agent.util.MyLeadPropertyReader;
import edu.melnerix.dde.mylead.agent.util.MyLeadUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * This class connects to the database.
 */
public class DatabaseConnector {
	
	/**
	 * Each method opens its own connection, runs one statement against one agent table, and closes
	 * it before returning. The instance holds only the connection settings, so no connection is
	 * kept between calls.
	 */
	private static Logger log = Logger.getLogger(DatabaseConnector.class);
	private String databaseUsername;
	private String databasePassword;
	private String databaseLocation;
	private MyLeadPropertyReader propertyReader;
	
	
	/**
	 * Constructor for <code>DatabaseConnector</code>.
	 */
	public DatabaseConnector() throws ClassNotFoundException, Exception	{
		
		// Properties are read once at construction, and later calls reuse these values.
		propertyReader = MyLeadPropertyReader.getInstance();
		
		// read properties
		this.databaseLocation = propertyReader.getProperty("MYLEAD_AGENT_DATABASE_LOCATION");
		log.debug("databaseLocation = "+this.databaseLocation);
		this.databaseUsername = propertyReader.getProperty("MYLEAD_AGENT_DATABASE_USERNAME");
		log.debug("databaseUsername = "+this.databaseUsername);
		this.databasePassword = propertyReader.getProperty("MYLEAD_AGENT_DATABASE_PASSWORD");
		// Only a mask is logged, so debug output never contains the password.
		log.debug("databasePassword = ********");
		
		// Loads the MySQL Connector/J driver so DriverManager can resolve the location URL. If the
		// driver jar is absent, construction fails with ClassNotFoundException.
		Class.forName("com.mysql.jdbc.Driver");
		log.debug("Registered connector/J");
		
	}
	
	/**
	 * <code>getPreviousSubscriptions</code> will return
	 * all previous subscriptions found in the database
	 * 
	 * @return ArrayList - containing subscription describer objects
	 * @throws SQLException - upon database error.
	 */
	public ArrayList getPreviousSubscriptions() throws SQLException {

		// An empty table yields an empty list, never null.
		ArrayList subscriptions = new ArrayList();

		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("SELECT * FROM agent_subscriptions");
			ResultSet resultSet = prepStatement.executeQuery();

			while (resultSet.next()) {

				String subscriptionID = resultSet.getString("subscription_id");
				String topicID = resultSet.getString("topic_id");
				String epr = resultSet.getString("subscription_epr");
				String dn = resultSet.getString("dn");
				String messageBoxUrl = resultSet.getString("messagebox_url");
				String brokerUrl = resultSet.getString("broker_url");

				log.debug("subscriptionID: "+subscriptionID);
				log.debug("topicID: "+topicID);
				log.debug("epr: "+epr);
				log.debug("dn: "+dn);
				log.debug("messageBoxUrl: "+messageBoxUrl);
				log.debug("brokerUrl: "+brokerUrl);
			
				// The constructor takes the EPR before the topic ID, which differs from the table's
				// column order. Keep this argument order when fields are added.
				SubscriptionDescriber subDesc = new SubscriptionDescriber(subscriptionID, epr, topicID, dn, messageBoxUrl, brokerUrl);

				subscriptions.add(subDesc);
			}
			// Closing the statement also closes its result set under JDBC. It is closed before the
			// connection that created it.
			prepStatement.close();
		}

		return subscriptions;
	}

	/**
	 * <code>insertSubscription</code> inserts a subscription into the database.
	 * 
	 * @param subscriptionID		ID associated with the experiment
	 * @param topicID				ID associated with the subscription
	 * @param epr					EPR of the subscription on the messagebox
	 * @param dn					Distinguished name associated with the subscription
	 * @param messageBoxUrl			Messagebox url on which this subscription exists
	 * @param brokerUrl				Broker url on which this boss request exists
	 * @throws SQLException - upon database error.
	 */
	public void insertSubscription(String subscriptionID, String epr, String topicID, String dn, String messageBoxUrl, String brokerUrl) throws SQLException {

		log.debug("subscriptionID: " + subscriptionID);
		log.debug("topicID: " +topicID);
		log.debug("epr: " +epr);
		log.debug("dn: "+dn);
		log.debug("messageBoxUrl: "+messageBoxUrl);
		log.debug("brokerUrl: "+brokerUrl);
		
		// The stored time is the moment of insertion, turned into a string by MyLeadUtil for the
		// time column.
		Calendar now = Calendar.getInstance();
		String timeStamp = MyLeadUtil.getDateTimeStamp(now);
		log.debug("timeStamp: "+timeStamp);
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// The column list differs from this method's parameter order, and the setString indexes
			// below follow the column list. For example, index 6 is the EPR, which is passed as the
			// second argument.
			PreparedStatement prepStatement = connection.prepareStatement("INSERT INTO agent_subscriptions" + "(subscription_id, topic_id, dn, messagebox_url, broker_url, subscription_epr, time)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)");

			prepStatement.setString(1, subscriptionID);
			prepStatement.setString(2, topicID);
			prepStatement.setString(3, dn);
			prepStatement.setString(4, messageBoxUrl);
			prepStatement.setString(5, brokerUrl);
			prepStatement.setString(6, epr);
			prepStatement.setString(7, timeStamp);

			// New JDBC connections auto-commit by default, so the row is committed here. No
			// transaction spans several calls.
			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}

	/**
	 * <code>removeSubscription</code> removes the subscription from the database.
	 *
	 * @param subscriptionID		ID of the experiment
	 * @param topicID				ID of the topic to be removed
	 * @param dn					Distinuished name for the user of the subscription
	 * @throws SQLException - upon database error.
	 */
	public void removeSubscription(String subscriptionID, String topicID, String dn) throws SQLException {
		
		log.debug("subscriptionID: " + subscriptionID);
		log.debug("topicID: " + topicID);
		log.debug("dn: " + dn);
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// A row is removed only when all three values match. If nothing matches, no error is
			// raised, since the update count is ignored.
			PreparedStatement prepStatement = connection.prepareStatement("DELETE FROM agent_subscriptions WHERE subscription_id = ? " + "AND topic_id = ? AND dn = ?");

			prepStatement.setString(1, subscriptionID);
			prepStatement.setString(2, topicID);
			prepStatement.setString(3, dn);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}

	/**
	 * <code>insertSpecialFileInfo</code> inserts intelligent file information
	 * into the database.
	 * 
	 * @param fileID				MyLEAD resource ID of the file in question
	 * @param type					Type of file to register
	 * @param topicID				ID of the associated topic
	 * @throws SQLException - upon database error.
	 */
	public void insertSpecialFileInfo(String fileID, String type, String topicID) throws SQLException {
		
		log.debug("fileID: " + fileID);
		log.debug("type: " + type);
		log.debug("topicID: " + topicID);
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// Adding the same file twice creates two rows unless the table forbids it.
			// removeSpecialFileInfo deletes all of them.
			PreparedStatement prepStatement = connection.prepareStatement("INSERT INTO agent_special_file_info " + "(file_id, type, topic_id) VALUES (?, ?, ?)");

			prepStatement.setString(1, fileID);
			prepStatement.setString(2, type);
			prepStatement.setString(3, topicID);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}

	/** 
	 * <code>clearSpecialFileInfoSet </code> removes the special file information set
	 * associated with the topic being cleared.  This is used 
	 * to set the database back to zero files for the given topicID.
	 * 
	 * @param topicID				ID of the topic being cleared
	 * @throws SQLException - upon database error.
	 */
	public void clearSpecialFileInfoSet(String topicID) throws SQLException {
		log.debug("topicID: " + topicID);
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// Every row for the topic is removed, leaving zero files registered for it.
			PreparedStatement prepStatement = connection.prepareStatement("DELETE FROM agent_special_file_info WHERE topic_id = ?");

			prepStatement.setString(1, topicID);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}

	/**
	 * <code>removeSpecialFileInfo</code> removes special file information from the database.
	 * You may wish to remove all info on a given topic as they may be invalid, though this 
	 * is not necessary.
	 *
	 * @param fileID				MyLEAD resource ID of file to remove
	 * @throws SQLException - upon database error.
	 */
	public void removeSpecialFileInfo(String fileID) throws SQLException {
		
		log.debug("fileID: " + fileID);
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// The delete matches on file ID alone, so it removes the file under every topic it was
			// registered with.
			PreparedStatement prepStatement = connection.prepareStatement("DELETE FROM agent_special_file_info WHERE file_id = ?");

			prepStatement.setString(1, fileID);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}

	/**
	 * <code>getPreviousFileRegistry</code> returns the file registry from the database
	 * 
	 * @return ArrayList - containing file registry entries
	 * @throws SQLException - upon database error.
	 */
	public ArrayList<FileRegistryEntry> getPreviousFileRegistry() throws SQLException
	{
		ArrayList<FileRegistryEntry> entries = new ArrayList<FileRegistryEntry>();
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// topic_id is not selected, so the registry entries carry no topic.
			PreparedStatement prepStatement = connection.prepareStatement("SELECT file_id, type FROM agent_special_file_info");
			ResultSet resultSet = prepStatement.executeQuery();

			while (resultSet.next()) {

				String fileID = resultSet.getString("file_id");
				String type = resultSet.getString("type");
			
				log.debug("fileID: "+fileID);
				log.debug("type: "+type);
			
				FileRegistryEntry fileRegistryEntry = new FileRegistryEntry(fileID, type);

				entries.add(fileRegistryEntry);
			}
			prepStatement.close();
		}

		return entries;
	}

	
	/**
	 * <code>insertFileTransferInfo</code> inserts file transfer information into the database.
	 * 
	 * @param transfer_id			Generated transfer ID
	 * @param file_id				File ID from old service
	 * @param new_file_id			New resource ID for transferred file
	 * @param parent_id				parent ID for file
	 * @param user_dn				Distinguished name for the user of the file
	 * @param metadata				Metadata (EML) associated with the file
	 * @throws SQLException - upon database error.
	 */
	public void insertFileTransferInfo(String transfer_id, String file_id, String new_file_id, String parent_id, String user_dn, String metadata) throws SQLException {
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("INSERT INTO agent_file_transfer_info "
					+ "(transfer_id, file_id, new_file_id, parent_id, user_dn, metadata) VALUES (?, ?, ?, ?, ?, ?)");

			// The six placeholders are bound in the column order of the insert, which here matches the
			// parameter order.
			prepStatement.setString(1, transfer_id); 
			prepStatement.setString(2, file_id);
			prepStatement.setString(3, new_file_id);
			prepStatement.setString(4, parent_id);
			prepStatement.setString(5, user_dn);
			prepStatement.setString(6, metadata);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}
	
	/**
	 * <code>getFileTransferInfo</code> returns the FileDescriber object
	 * for the queried transferID.
	 * 
	 * @param transferID			Transfer ID to query
	 * @return FileDescriber		Contains all the information needed for the file
	 * @throws SQLException - upon database error.
	 */
	public FileDescriber getFileTransferInfo(String transferID) throws SQLException {
		
		// This stays null when no row matches the transfer ID.
		FileDescriber fileDescriber = null;

		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("SELECT * FROM agent_file_transfer_info WHERE transfer_id = ?");
			prepStatement.setString(1, transferID);
			ResultSet resultSet = prepStatement.executeQuery();

			// If several rows share the transfer ID, each pass overwrites the describer, so the last
			// row returned wins. With no match the method returns null.
			while (resultSet.next()) {

				String fileID = resultSet.getString("file_id");
				String newFileID = resultSet.getString("new_file_id");
				String parentID = resultSet.getString("parent_id");
				String userDN = resultSet.getString("user_dn");
				String metadata = resultSet.getString("metadata");
			
				fileDescriber = new FileDescriber(fileID, newFileID, parentID, userDN, metadata);
			}
			prepStatement.close();
		}

		return fileDescriber;
	}
	
	/**
	 * <code>removeFileTransferInfo</code> removes file transfer info from the database.
	 * 
	 * @param transferID				Transfer ID to remove
	 * @throws SQLException - upon database error.
	 */
	public void removeFileTransferInfo(String transferID) throws SQLException
	{
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("DELETE FROM agent_file_transfer_info WHERE transfer_id = ?");

			// Deletes every row with this transfer ID. Zero matches is not reported.
			prepStatement.setString(1, transferID);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}
	
	/**
	 * <code>getPreviousFileTransferIDs</code> returns the file transfers from the database
	 * 
	 * @return ArrayList - containing previous file transfer IDs
	 * @throws SQLException - upon database error.
	 */
	public ArrayList<IDPair> getPreviousFileTransferIDs() throws SQLException
	{
		ArrayList<IDPair> entries = new ArrayList<IDPair>();
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// Each transfer ID is paired with new_file_id, the resource ID given after transfer. The
			// special and notification lists pair with file_id instead.
			PreparedStatement prepStatement = connection.prepareStatement("SELECT transfer_id, new_file_id FROM agent_file_transfer_info");
			ResultSet result = prepStatement.executeQuery();

			while (result.next()) 
			{

				String transferID = result.getString("transfer_id");
				String resourceID = result.getString("new_file_id");
			
				IDPair idPair = new IDPair(transferID, resourceID);

				entries.add(idPair);
			}
			prepStatement.close();
		}

		return entries;
	}
	
	/**
	 * <code>insertSpecialFileTransferInfo</code> inserts special file transfer information (intelligent files)
	 * into the database.
	 * 
	 * @param transferID			Transfer ID related to this file
	 * @param fileID				File ID for this file
	 * @param fileKey 				Encryption key needed to decrypt this file
	 * @param type 					Type of file being inserted
	 * @param DN					Distinuished name for the user of this file
	 * @throws SQLException - upon database error.
	 */
	public void insertSpecialFileTransferInfo(String transferID, String fileID, String fileKey, String type, String DN) throws SQLException {
		

		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("INSERT INTO agent_special_file_transfer_info" +
					"(transfer_id, file_id, file_key, file_type, user_dn) VALUES (?, ?, ?, ?, ?)");

			prepStatement.setString(1, transferID); 
			prepStatement.setString(2, fileID);
			// The key is stored as given and returned unchanged by getSpecialFileTransferInfo.
			prepStatement.setString(3, fileKey);
			prepStatement.setString(4, type);
			prepStatement.setString(5, DN);
		
			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}
	
	

	/**
	 * <code>getSpecialFileTransferInfo</code> returns the SpecialFileTransferDescriber object
	 * associated with the given transferID.
	 * 
	 * @param transferID			Transfer ID to query
	 * @return SpecialFileTransferDescriber		Contains all the information needed for this specialfile
	 * @throws SQLException - upon database error.
	 */
	public SpecialFileTransferDescriber getSpecialFileTransferInfo(String transferID) throws SQLException {
		
		// This stays null when no row matches the transfer ID.
		SpecialFileTransferDescriber specFileTransDescriber = null;

		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("SELECT * FROM agent_special_file_transfer_info WHERE " +
			"transfer_id = ?");
			prepStatement.setString(1, transferID);
			ResultSet resultSet = prepStatement.executeQuery();

			// As in getFileTransferInfo, the last matching row wins and no match leaves the result
			// null.
			while (resultSet.next()) {

				String transID = resultSet.getString("transfer_id");
				String fileID = resultSet.getString("file_id");
				String fileKey = resultSet.getString("file_key");
				String fileType = resultSet.getString("file_type");
				String DN = resultSet.getString("user_dn");

				specFileTransDescriber = new SpecialFileTransferDescriber(transID, fileID, fileKey, fileType, DN);
			}
			prepStatement.close();
		}

		return specFileTransDescriber;
	}
	
	/**
	 * <code>removeSpecialFileTransferInfo</code> removes special file transfer information
	 * from the database.
	 * 
	 * @param transferID				Transfer ID to be removed
	 * @throws SQLException - upon database error.
	 */
	public void removeSpecialFileTransferInfo(String transferID) throws SQLException
	{
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("DELETE FROM agent_special_file_transfer_info WHERE" +
																			" transfer_id = ?");

			// Deletes every row with this transfer ID. Zero matches is not reported.
			prepStatement.setString(1, transferID);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}
	
	/**
	 * <code>getPreviousSpecialFileTransferIDs</code> returns the file transfers from the database
	 * 
	 * @return ArrayList containing SpecialFileTransferIDs
	 * @throws SQLException - upon database error.
	 */
	public ArrayList<IDPair> getPreviousSpecialFileTransferIDs() throws SQLException
	{
		ArrayList<IDPair> entries = new ArrayList<IDPair>();
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// This pairs with file_id, since this table has no new_file_id column.
			PreparedStatement prepStatement = connection.prepareStatement("SELECT transfer_id, file_id FROM agent_special_file_transfer_info");
			ResultSet result = prepStatement.executeQuery();

			while (result.next()) 
			{

				String transferID = result.getString("transfer_id");
				String resourceID = result.getString("file_id");
			
				IDPair idPair = new IDPair(transferID, resourceID);

				entries.add(idPair);
			}
			prepStatement.close();
		}

		return entries;
	}
	
	/**
	 * <code>insertNotificationFileTransferInfo</code> inserts regular file transfer information
	 * into the database.
	 * 
	 * @param transferID
	 * @param guid
	 * @param fileName
	 * @param DN
	 * @param experimentID
	 * @throws SQLException
	 */
	public void insertNotificationFileTransferInfo(String transferID, String guid, String fileName, String DN, String experimentID) throws SQLException
	{
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("INSERT INTO agent_notification_file_transfer_info " + "(transfer_id, file_id, file_name, user_dn, experiment_id) VALUES (?, ?, ?, ?, ?)");

			prepStatement.setString(1, transferID); 
			// The guid is stored in the file_id column and read back from there by the get methods for
			// notification transfers.
			prepStatement.setString(2, guid);
			prepStatement.setString(3, fileName);
			prepStatement.setString(4, DN);
			prepStatement.setString(5, experimentID);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}
	

	
	/**
	 * <code>getNotificationFileTransferInfo</code> returns a NotificationFileDescriber object
	 * from the queried transferID.
	 * 
	 * @param transferID
	 * @return NotificationFileDescriber
	 * @throws SQLException
	 */
	public NotificationFileDescriber getNotificationFileTransferInfo(String transferID) throws SQLException
	{
		
		// This stays null when no row matches the transfer ID.
		NotificationFileDescriber notificationFileDescriber = null;

		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("SELECT * FROM agent_notification_file_transfer_info WHERE transfer_id = ?");
			prepStatement.setString(1, transferID);
			ResultSet resultSet = prepStatement.executeQuery();

			// The last matching row wins, and no match leaves the result null. The guid comes from the
			// file_id column.
			while (resultSet.next()) {

				String dn = resultSet.getString("user_dn");
				String guid = resultSet.getString("file_id");
				String fileName = resultSet.getString("file_name");
				String experimentID = resultSet.getString("experiment_id");
			
				notificationFileDescriber = new NotificationFileDescriber(guid, fileName, dn, experimentID);
			}
			prepStatement.close();
		}

		return notificationFileDescriber;
	}
	
	/**
	 * <code>removeNotificationFileTransferInfo</code> removes notification file transfer info (regular files)
	 * from the database
	 * 
	 * @param transferID
	 * @throws SQLException
	 */
	public void removeNotificationFileTransferInfo(String transferID) throws SQLException
	{
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("DELETE FROM agent_notification_file_transfer_info WHERE transfer_id = ?");

			// Deletes every row with this transfer ID. Zero matches is not reported.
			prepStatement.setString(1, transferID);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}
	
	/**
	 * <code>getPreviousNotificationFileTransferIDs</code> returns an ArrayList of IDPairs from the database
	 * 
	 * @return ArrayList containing IDPairs
	 * @throws SQLException - upon database error.
	 */
	public ArrayList<IDPair> getPreviousNotificationFileTransferIDs() throws SQLException
	{
		ArrayList<IDPair> entries = new ArrayList<IDPair>();
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			// The file_id column here holds the guid stored by insertNotificationFileTransferInfo.
			PreparedStatement prepStatement = connection.prepareStatement("SELECT transfer_id, file_id FROM agent_notification_file_transfer_info");
			ResultSet result = prepStatement.executeQuery();

			while (result.next()) 
			{

				String transferID = result.getString("transfer_id");
				String resourceID = result.getString("file_id");
			
				IDPair idPair = new IDPair(transferID, resourceID);

				entries.add(idPair);
			}
			prepStatement.close();
		}

		return entries;
	}
	
	/**
	 *<code>insertFileTransferSubscription</code> inserts information needed to re-subscribe to file transfer topics.
	 *
	 * @param topicID
	 * @param subscriptionID
	 * @param messageboxUrl
	 * @param brokerUrl
	 * @param subscriptionEPR
	 */
	public void insertFileTransferSubscription(String topicID, String subscriptionID, String messageboxUrl, String brokerUrl, String subscriptionEPR) throws SQLException
	{
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
		
			// These rows are read back by getFileTransferSubscription using topic_id.
			PreparedStatement prepStatement = connection.prepareStatement("INSERT INTO agent_file_transfer_subscriptions " +
					"(topic_id, subscription_id, messagebox_url, broker_url, subscription_epr) VALUES (?, ?, ?, ?, ?)");

			prepStatement.setString(1, topicID);
			prepStatement.setString(2, subscriptionID);
			prepStatement.setString(3, messageboxUrl);
			prepStatement.setString(4, brokerUrl);
			prepStatement.setString(5, subscriptionEPR);

			prepStatement.executeUpdate();

			prepStatement.close();
		}
	}
	
	/**
	 * <code>getFileTransferSubscription</code> returns the SubscriptionDescriber object
	 * associated with the given topicID.
	 * 
	 * @param topicID
	 * @return SubscriptionDescriber
	 * @throws SQLException
	 */
	public SubscriptionDescriber getFileTransferSubscription(String topicID) throws SQLException
	{
		// This stays null when no row matches the topic ID.
		SubscriptionDescriber subscriptionDescriber = null;
		
		try (Connection connection = DriverManager.getConnection(this.databaseLocation, this.databaseUsername, this.databasePassword)) {
			PreparedStatement prepStatement = connection.prepareStatement("SELECT * FROM agent_file_transfer_subscriptions WHERE topic_id = ?");

			prepStatement.setString(1, topicID);
		
			ResultSet result = prepStatement.executeQuery();
		
			// The last matching row wins, and no match for the topic returns null.
			while(result.next())
			{
				String returnedTopicID = result.getString("topic_id");
				String subscriptionID = result.getString("subscription_id");
				String messageboxUrl = result.getString("messagebox_url");
				String brokerUrl = result.getString("broker_url");
				String subscriptionEPR = result.getString("subscription_epr");
			
				// The transfer subscription table has no dn column, so the describer gets a null dn.
				// The arguments follow the constructor order (ID, EPR, topic, dn, messagebox, broker),
				// not the column order.
				subscriptionDescriber = new SubscriptionDescriber(subscriptionID, subscriptionEPR, returnedTopicID, null, messageboxUrl, brokerUrl);
			}
		
			prepStatement.close();
		}
		
		return subscriptionDescriber;
	}
	
}
