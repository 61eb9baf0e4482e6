/*
 * Command-line client that drives a remote MyLEAD agent service. main reads a WSDL location and a
 * command flag, builds a dynamic stub for MyLEADAgent_PortType from that WSDL, and hands the
 * remaining arguments to one of the run* helpers. Each helper fills one XMLBeans request document,
 * sends it through the stub and prints the response. The create commands build their metadata by
 * putting the caller's ID between the two static halves leadObjectPt1 and leadObjectPt2. The
 * --configured-operation command reads the same kind of inputs from a properties file instead of
 * the command line.
 */
package edu.melnerix.dde.mylead.agent.client;

import edu.melnerix.dde.mylead.agent.MyLEADAgent_PortType;
import edu.melnerix.dde.mylead.agent.xmlbeans.AddNewUserInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.AddNewUserInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateCollectionInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateCollectionInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateExperimentInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateProjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.CreateProjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.DeleteObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.MoveObjectOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.MyLeadUserParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryOutputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.QueryOutputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.RegisterFileInputParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.RegisterFileInputParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleBooleanParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleBooleanParamsType;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleStringParamsDocument;
import edu.melnerix.dde.mylead.agent.xmlbeans.SimpleStringParamsType;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import xsul.XsulVersion;
import xsul.xwsif_runtime.WSIFClient;
import xsul.xwsif_runtime.XmlBeansWSIFRuntime;

/**
 * Stateless class: it has only static methods, and its static strings are read but never changed,
 * so each command runs independently of the others.
 */
public class MyLEADClient {

    /**
     * Version string passed to the XSUL runtime check at the start of main, after a check against
     * a literal version.
     */
    public static final String REQUIRED_XSUL_VERSION = "2.0.6";

    /**
     * Positional arguments are the WSDL location first and the command flag second; the arguments
     * after those depend on the command. Argument-count errors print the usage text and exit.
     * Service errors are printed as stack traces, and main then returns normally, so the process
     * exit status does not show a failed remote call.
     */
    public static void main(String args[]) throws Exception {

        // Both version checks run in order, and either one may end the process before any argument
        // is read.
        XsulVersion.exitIfRequiredVersionMissing("2.5.8");
        XsulVersion.exitIfRequiredVersionMissing(REQUIRED_XSUL_VERSION);

        // Every command needs at least the WSDL location and the flag, so fewer than two arguments
        // fails before any flag comparison.
        int argCount = args.length;
        if (argCount < 2) {
            printUsage();
            System.exit(1);
        }
        String wsdlLoc = args[0];
        String testCase = args[1];

        // Needs the new user's DN and the admin DN. The real name and address are optional fifth
        // and sixth arguments.
        if (testCase.equals("--create-user")) {
            if (argCount < 4) {
                printUsage();
                System.exit(1);
            } else {
                String dn = args[2];
                String adminDN = args[3];
                // Defaults used when the optional arguments are absent; with exactly four
                // arguments both placeholders are sent.
                String realName = "Real Name";
                String address = "100 Real Address";

                // Each optional argument is checked on its own, so five arguments override only
                // the name and leave the default address.
                if (argCount >= 5)
                    realName = args[4];
                if (argCount >= 6)
                    address = args[5];

                try {
                    // Every branch builds its own client and stub from the WSDL location, so a bad
                    // location or an unreachable WSDL shows up as an exception in that branch's
                    // catch.
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);

                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);

                    // The admin DN goes into the first user parameter and the new user's DN into
                    // the second, which reverses their command-line order (args[3] before
                    // args[2]).
                    runAddNewUserAccount(stub, adminDN, dn, realName, address);
                    System.out.println("new user added successfully.");

                } catch (Exception e) {
                    // The success line above is printed only if the remote call returned without
                    // throwing.
                    e.printStackTrace();
                }
            }
        } else if (testCase.equals("--create-project")) {
            if (argCount < 4) {
                printUsage();
                System.exit(1);
            } else {
                String dn = args[2];
                String projectID = args[3];
                try {
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);
                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);
                    // The project ID becomes the text of the elem:resourceID element. For example,
                    // "p1" gives "...<elem:resourceID
                    // xmlns:lead=\"LEADElements\">p1</elem:resourceID> ..." followed by the rest
                    // of the sample document.
                    String metadata = leadObjectPt1 + projectID + leadObjectPt2;
                    // Passes false for assignNewResourceID, so the request carries the caller's ID
                    // rather than asking the service to assign one.
                    runCreateProject(stub, dn, metadata, false);
                    System.out.println("new project created successfully.");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (testCase.equals("--create-experiment")) {
            // Needs five arguments because an experiment also takes a parent resource ID in
            // args[4].
            if (argCount < 5) {
                printUsage();
                System.exit(1);
            } else {
                String dn = args[2];
                String expID = args[3];
                String parentID = args[4];
                try {
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);
                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);
                    String metadata = leadObjectPt1 + expID + leadObjectPt2;
                    // The parent ID is sent as given; nothing here checks that it exists.
                    runCreateExperiment(stub, dn, metadata, parentID, false);
                    System.out.println("new experiment created successfully.");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (testCase.equals("--delete-object")) {
            if (argCount < 4) {
                printUsage();
                System.exit(1);
            } else {
                String dn = args[2];
                String objectID = args[3];
                try {
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);
                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);
                    // Deletion needs only the user DN and the object's ID; no metadata is built.
                    runDeleteObject(stub, dn, objectID);
                    System.out.println("object deleted successfully.");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (testCase.equals("--move-object")) {
            if (argCount < 5) {
                printUsage();
                System.exit(1);
            } else {
                String dn = args[2];
                String objectID = args[3];
                String newParentID = args[4];
                try {
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);
                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);
                    // The object and its new parent are both given by ID, in the order args[3],
                    // then args[4].
                    runMoveObject(stub, dn, objectID, newParentID);
                    System.out.println("object moved successfully.");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (testCase.equals("--create-collection")) {
            if (argCount < 5) {
                printUsage();
                System.exit(1);
            } else {
                String dn = args[2];
                String collID = args[3];
                String parentID = args[4];
                try {
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);
                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);
                    String metadata = leadObjectPt1 + collID + leadObjectPt2;
                    // Same pattern as --create-experiment: the collection ID goes into the
                    // metadata and the parent ID is sent separately.
                    runCreateCollection(stub, dn, metadata, parentID, false);
                    System.out.println("new collection created successfully.");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (testCase.equals("--create-file")) {
            if (argCount < 5) {
                printUsage();
                // This branch, like --help and --configured-operation, exits with -1; the other
                // argument errors exit with 1.
                System.exit(-1);
            } else {
                String dn = args[2];
                String fileID = args[3];
                String parentID = args[4];

                try {
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);
                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);
                    String metadata = leadObjectPt1 + fileID + leadObjectPt2;
                    // The data-source location is a fixed string, so --create-file always
                    // registers the same location; only the ID, the parent and the user change.
                    runRegisterFile(stub, dn, metadata,
                            "gsiftp://storage.example/test/nonexist/pfn1.txt",
                            parentID, false);
                    System.out.println("new file created successfully.");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (testCase.equals("--help")) {
            // --help prints usage and exits with -1. A flag that matches no branch prints nothing
            // and main simply returns.
            printUsage();
            System.exit(-1);
        } else if (testCase.equals("--configured-operation")) {
            if (argCount < 3) {
                printUsage();
                System.exit(-1);
            } else {
                String filename = args[2];
                try {
                    WSIFClient wcl = XmlBeansWSIFRuntime.newClient(wsdlLoc);
                    MyLEADAgent_PortType stub = (MyLEADAgent_PortType) wcl
                            .generateDynamicStub(MyLEADAgent_PortType.class);
                    // Everything except the WSDL location comes from the named properties file.
                    runConfiguredTest(stub, filename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the properties file, dispatches on its "operation" key, and on success registers a
     * file through runRegisterPhysicalFile. Any failure, including a missing file, is caught and
     * printed, so the caller never sees an exception.
     */
    public static void runConfiguredTest(MyLEADAgent_PortType stub,
            String propertyFilename) {
        File file = new File(propertyFilename);

        // try-with-resources closes the input stream whether loading and the remote call succeed
        // or throw.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            Properties properties = new Properties();
            properties.load(fileInputStream);
            // If the file has no "operation" key, getProperty returns null and the equals call
            // below throws a NullPointerException, which the catch at the end prints.
            String operation = properties.getProperty("operation");
            // "register_file" is the only operation accepted; the comparison is exact and
            // case-sensitive.
            if (operation.equals("register_file")) {
                String DN = properties.getProperty("user_dn");
                String fileID = properties.getProperty("resource_id");
                String dataSourceLocation = properties
                        .getProperty("source_location");
                String parentID = properties.getProperty("parent_id");
                String metadata = leadObjectPt1 + fileID + leadObjectPt2;

                // This helper takes the source location before the metadata, the reverse of
                // runRegisterFile's order, so swapping the two helpers means reordering these
                // arguments.
                runRegisterPhysicalFile(stub, DN, dataSourceLocation, metadata,
                        parentID, false);

            } else {
                // Thrown inside the try, so it reaches only the local catch and is printed like
                // any other failure.
                throw new Exception("Operation not understood");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same registerFile request as runRegisterFile and returns the resource ID the
     * service reports; only the parameter order differs.
     */
    public static String runRegisterPhysicalFile(MyLEADAgent_PortType stub,
            String dn, String sourceLocation, String metadata,
            String parentID, boolean assignNewResourceID) {

        RegisterFileInputParamsDocument inputMsg = RegisterFileInputParamsDocument.Factory
                .newInstance();
        RegisterFileInputParamsType params = inputMsg
                .addNewRegisterFileInputParams();
        params.setUID(dn);
        params.setLeadResource(metadata);
        params.setDatasourcelocation(sourceLocation);
        
        // Fields are set on the nested params element created by addNewRegisterFileInputParams, so
        // they become part of inputMsg.
        params.setParentResourceID(parentID);
        params.setAssignNewResourceID(assignNewResourceID);
        // Service faults or transport errors from the stub are not caught here; they propagate to
        // the caller.
        CreateObjectOutputParamsDocument outputMsg = stub
                .registerFile(inputMsg);
        CreateObjectOutputParamsType result = outputMsg
                .getCreateObjectOutputParams();

        System.out.println("new resource id=" + result.getResourceID());
        System.out.println(result.toString());

        // Reads the resource ID from the response again rather than keeping the value printed
        // above.
        return result.getResourceID();
    }

    /**
     * Creates a top-level project. Unlike the experiment, collection and file helpers, its request
     * has no parent resource ID.
     */
    public static String runCreateProject(MyLEADAgent_PortType stub, String uID,
            String leadresource, boolean assignNewResourceID) {

        CreateProjectInputParamsDocument inputMsg = CreateProjectInputParamsDocument.Factory
                .newInstance();
        CreateProjectInputParamsType params = inputMsg
                .addNewCreateProjectInputParams();
        params.setUID(uID);
        params.setLeadResource(leadresource);
        params.setAssignNewResourceID(assignNewResourceID);
        CreateObjectOutputParamsDocument outputMsg = stub
                .createProject(inputMsg);
        CreateObjectOutputParamsType result = outputMsg
                .getCreateObjectOutputParams();

        System.out.println("new resource id=" + result.getResourceID());
        System.out.println(result.toString());
        return result.getResourceID();
    }

    /**
     * Creates an experiment under parentResourceID and returns the new resource ID. Before
     * extracting the result it also prints the whole response document.
     */
    public static String runCreateExperiment(MyLEADAgent_PortType stub,
            String uID, String leadresource, String parentResourceID,
            boolean assignNewResourceID) {

        CreateExperimentInputParamsDocument inputMsg = CreateExperimentInputParamsDocument.Factory
                .newInstance();
        CreateExperimentInputParamsType params = inputMsg
                .addNewCreateExperimentInputParams();
        params.setUID(uID);
        params.setLeadResource(leadresource);
        params.setParentResourceID(parentResourceID);
        params.setAssignNewResourceID(assignNewResourceID);
        CreateObjectOutputParamsDocument outputMsg = stub
                .createExperiment(inputMsg);
        // Prints the full response document, not just the inner result element.
        System.out.println("OutputMSG of createExperiment is "
                + outputMsg.toString());
        CreateObjectOutputParamsType result = outputMsg
                .getCreateObjectOutputParams();

        System.out.println("new resource id=" + result.getResourceID());
        System.out.println(result.toString());
        return result.getResourceID();
    }

    /**
     * Same request shape as runCreateExperiment (user, metadata, parent, assign flag), sent to the
     * createCollection operation instead.
     */
    public static String runCreateCollection(MyLEADAgent_PortType stub,
            String uID, String leadresource, String parentResourceID,
            boolean assignNewResourceID) {

        CreateCollectionInputParamsDocument inputMsg = CreateCollectionInputParamsDocument.Factory
                .newInstance();
        CreateCollectionInputParamsType params = inputMsg
                .addNewCreateCollectionInputParams();
        params.setUID(uID);
        params.setLeadResource(leadresource);
        params.setParentResourceID(parentResourceID);
        params.setAssignNewResourceID(assignNewResourceID);
        CreateObjectOutputParamsDocument outputMsg = stub
                .createCollection(inputMsg);
        CreateObjectOutputParamsType result = outputMsg
                .getCreateObjectOutputParams();

        System.out.println("new resource id=" + result.getResourceID());
        System.out.println(result.toString());
        return result.getResourceID();
    }

    /**
     * Registers a file resource with its metadata, data-source location and parent, and returns
     * the resource ID from the create-object response.
     */
    public static String runRegisterFile(MyLEADAgent_PortType stub, String uID,
            String leadresource, String datasourcelocation,
            String parentResourceID, boolean assignNewResourceID) {

        RegisterFileInputParamsDocument inputMsg = RegisterFileInputParamsDocument.Factory
                .newInstance();
        RegisterFileInputParamsType params = inputMsg
                .addNewRegisterFileInputParams();
        params.setUID(uID);
        params.setLeadResource(leadresource);
        params.setDatasourcelocation(datasourcelocation);
        params.setParentResourceID(parentResourceID);
        params.setAssignNewResourceID(assignNewResourceID);
        CreateObjectOutputParamsDocument outputMsg = stub
                .registerFile(inputMsg);
        CreateObjectOutputParamsType result = outputMsg
                .getCreateObjectOutputParams();

        System.out.println("new resource id=" + result.getResourceID());
        System.out.println(result.toString());

        return result.getResourceID();
    }

    /**
     * Asks the service whether uID has an account and prints the boolean. The ID is wrapped in a
     * generic single-string request, and no command in main calls this method.
     */
    public static void runDoesUserHaveMyLeadAccount(MyLEADAgent_PortType stub,
            String uID) {

        SimpleStringParamsDocument inputMsg = SimpleStringParamsDocument.Factory
                .newInstance();
        SimpleStringParamsType params = inputMsg.addNewSimpleStringParams();
        params.setSimpleString(uID);
        SimpleBooleanParamsDocument outputMsg = stub
                .doesUserHaveMyLeadAccount(inputMsg);
        SimpleBooleanParamsType result = outputMsg.getSimpleBooleanParams();

        System.out.println("User with the user ID " + uID + ":"
                + result.getSimpleBoolean());
        System.out.println(result.toString());
    }

    /**
     * uID is sent as the admin DN and the remaining three values describe the new user. The
     * service's answer comes back as a query result string that is printed, not returned.
     */
    public static void runAddNewUserAccount(MyLEADAgent_PortType stub,
            String uID, String newDN, String newName, String newAddressStreet) {

        AddNewUserInputParamsDocument uipDoc = AddNewUserInputParamsDocument.Factory
                .newInstance();
        AddNewUserInputParamsType params = uipDoc
                .addNewAddNewUserInputParams();
        params.setAdminDN(uID);
        // The user-info element is built as a standalone XMLBeans object and then attached to
        // params with setNewUserInfo.
        MyLeadUserParamsType uType = MyLeadUserParamsType.Factory.newInstance();
        uType.setDN(newDN);
        uType.setName(newName);
        uType.setAddressStreet(newAddressStreet);
        params.setNewUserInfo(uType);

        // The response to addNewUser is typed as query output, so its result is read with
        // getQueryResult.
        QueryOutputParamsDocument outputMsg = stub.addNewUser(uipDoc);
        QueryOutputParamsType result = outputMsg.getQueryOutputParams();

        System.out.println("new resource id=" + result.getQueryResult());
        System.out.println(result.toString());
    }

    /**
     * Sends the user DN and the object's global ID, and prints the response without returning
     * anything. A failure on the service side reaches the caller only as an exception from the
     * stub.
     */
    public static void runDeleteObject(MyLEADAgent_PortType stub, String uID,
            String objectID) {

        DeleteObjectInputParamsDocument doipDoc = DeleteObjectInputParamsDocument.Factory
                .newInstance();
        DeleteObjectInputParamsType params = doipDoc
                .addNewDeleteObjectInputParams();
        params.setDN(uID);
        params.setGlobalID(objectID);

        DeleteObjectOutputParamsDocument outputMsg = stub.deleteObject(doipDoc);
        DeleteObjectOutputParamsType result = outputMsg
                .getDeleteObjectOutputParams();

        System.out.println(result.toString());
    }

    /**
     * Sends the user DN, the object's global ID and the new parent ID, and prints the response
     * without returning anything.
     */
    public static void runMoveObject(MyLEADAgent_PortType stub, String uID,
            String objectID, String newParentID) {

        MoveObjectInputParamsDocument moipDoc = MoveObjectInputParamsDocument.Factory
                .newInstance();
        MoveObjectInputParamsType params = moipDoc
                .addNewMoveObjectInputParams();
        params.setDN(uID);
        params.setGlobalID(objectID);
        params.setNewParentID(newParentID);

        MoveObjectOutputParamsDocument outputMsg = stub.moveObject(moipDoc);
        MoveObjectOutputParamsType result = outputMsg
                .getMoveObjectOutputParams();

        System.out.println(result.toString());
    }

    /**
     * The command lines printed here match the argument counts main checks: each placeholder in
     * angle brackets is required and the bracketed ones are optional.
     */
    private static void printUsage() {
        System.out.println("MyLEADClient <wsdllocation> <command>");
        System.out.println("Available commands:");
        System.out
                .println("  --create-user <userDN> <adminDN> [realname] [address]");
        System.out
                .println("  --create-project <userDN> <projectID>");
        System.out
                .println("  --create-experiment <userDN> <experimentID> <parentID>");
        System.out
                .println("  --create-collection <userDN> <collectionID> <parentID>");
        System.out
                .println("  --create-file <userDN> <fileID> <parentID>");
        System.out
                .println("  --delete-object <userDN> <objectID>");
        System.out
                .println("  --move-object <userDN> <objectID> <newParentId>");
        System.out
                .println("  --configured-operation <configurationFileName>");
        // Lists the property keys runConfiguredTest reads; the key names must match those
        // getProperty calls exactly.
        System.out.println("    operation=register_file");
        System.out.println("  for register_file operation");
        System.out.println("    user_dn=<userDN>");
        System.out.println("    resource_id=<fileResourceID>");
        System.out.println("    source_location=<fileURL>");
        System.out.println("    parent_id=<parentResourceID>");
    }

    /**
     * A complete LEADresource document whose resourceID is fixed text, unlike the split pair below
     * that takes an inserted ID.
     */
    private static String gopiTest = "<LEADresource xmlns=\"LEAD\" xmlns:lead=\"LEADElements\" xmlns:fgdc=\"FGDC\">"
            + "<lead:resourceID>Unknown</lead:resourceID>"
            + "<data>"
            + "<idinfo><citation><fgdc:origin>sampleuser</fgdc:origin><fgdc:pubdate>20060523</fgdc:pubdate><fgdc:pubtime>181004470-0400</fgdc:pubtime><fgdc:title>unknown-name</fgdc:title></citation><descript><fgdc:abstract>unknown-description</fgdc:abstract><fgdc:purpose>unknown-description</fgdc:purpose></descript><status><fgdc:progress>In work</fgdc:progress><fgdc:update>Unknown</fgdc:update></status><accconst>Managed by MyLEAD</accconst><useconst>Unknown</useconst><keywords><fgdc:theme><fgdc:themekt>leadproject.org</fgdc:themekt><fgdc:themekey>LEAD</fgdc:themekey><fgdc:themekey>edu.melnerix.extreme.lead.metadata.util.MinimalLEADMetad ata.version.0_2</fgdc:themekey></fgdc:theme></keywords></idinfo><metainfo><fgdc:metd>20060523</fgdc:metd><fgdc:metstdn>LEAD Profile of FGDC Content Standard for Digital Geospatial  Metadata</fgdc:metstdn><fgdc:metstdv>FGDC-STD-001.LEAD_1_2-2005</fgdc:metstdv></metainfo>"
            + "</data>" + "</LEADresource>";

    // Sample LEAD metadata document, split where the resource ID is inserted.
    static String leadObjectPt1 = "<lead:LEADresource xmlns:lead=\"LEAD\" xmlns:elem=\"LEADElements\"   xmlns:fgdc=\"FGDC\" > \n"
            + "  <elem:resourceID xmlns:lead=\"LEADElements\">";

    /**
     * Starts by closing the resourceID element opened at the end of leadObjectPt1, so the two
     * halves form well-formed XML only when joined around an ID. An ID that contains XML markup
     * characters is inserted unescaped and changes the resulting document.
     */
    static String leadObjectPt2 = ""
            + "</elem:resourceID> \n"
            + "  <lead:data> \n"
            + "    <lead:idinfo> \n"
            + "      <lead:citation> \n"
            + "        <fgdc:origin>AAA</fgdc:origin>  \n"
            + "        <fgdc:origin>BBB</fgdc:origin>  \n"
            + "        <fgdc:pubdate>Unknown</fgdc:pubdate>  \n"
            + "        <fgdc:title>CCCCCCCCC</fgdc:title>  \n"
            + "        <fgdc:pubinfo> \n"
            + "          <fgdc:pubplace>DDDDDDD, EE</fgdc:pubplace>  \n"
            + "          <fgdc:publish>FFFFFFFFF</fgdc:publish>  \n"
            + "        </fgdc:pubinfo> \n"
            + "      <fgdc:othercit>GGGGGGGGGGGGG</fgdc:othercit>  \n"
            + "      </lead:citation> \n"
            + "      <lead:descript> \n"
            + "        <fgdc:abstract>HHHHHHHHHHHH</fgdc:abstract> \n"
            + "        <fgdc:purpose>IIIIIIIIIIIII</fgdc:purpose> \n"
            + "      </lead:descript> \n"
            + "      <lead:status> \n"
            + "        <fgdc:progress>In work</fgdc:progress> \n"
            + "        <fgdc:update>Unknown</fgdc:update> \n"
            + "      </lead:status> \n"
            + "      <lead:accconst>JJJJJJJJJJJJJJJJJJJJJJJJJ</lead:accconst> \n"
            + "      <lead:useconst>KKKKKKKKKKKKKKKKKKKKKKK</lead:useconst> \n"
            + "      <lead:keywords> \n"
            + "        <fgdc:theme> \n"
            + "          <fgdc:themekt>CF-1.0</fgdc:themekt> \n"
            + "          <fgdc:themekey>x-wind component</fgdc:themekey> \n"
            + "          <fgdc:themekey>y-wind component</fgdc:themekey> \n"
            + "          <fgdc:themekey>z-wind component</fgdc:themekey> \n"
            + "          <fgdc:themekey>perturbation geopotential</fgdc:themekey> \n"
            + "        </fgdc:theme> \n"
            + "      </lead:keywords> \n"
            + "    </lead:idinfo> \n"
            + "    <lead:metainfo> \n"
            + "      <fgdc:metd>20051211</fgdc:metd> \n"
            + "      <fgdc:metstdn>Lead Schema</fgdc:metstdn> \n"
            + "      <fgdc:metstdv>version 1.1 October 2005</fgdc:metstdv> \n"
            + "    </lead:metainfo> \n"
            + "    <lead:geospatial> \n"
            + "      <lead:idinfo> \n"
            + "      <lead:timeperd> \n"
            + "        <fgdc:timeinfo> \n"
            + "          <elem:rngdatesInd> \n"
            + "            <elem:end>now</elem:end> \n"
            + "            <elem:duration>P2D</elem:duration> \n"
            + "          </elem:rngdatesInd> \n"
            + "        </fgdc:timeinfo> \n"
            + "        <fgdc:current>ground condition</fgdc:current> \n"
            + "      </lead:timeperd> \n"
            + "      <lead:spdom> \n"
            + "        <fgdc:bounding> \n"
            + "          <fgdc:westbc>-135.0</fgdc:westbc> \n"
            + "          <fgdc:eastbc>-65.0</fgdc:eastbc> \n"
            + "          <fgdc:northbc>60.0</fgdc:northbc> \n"
            + "          <fgdc:southbc>20.0</fgdc:southbc> \n"
            + "        </fgdc:bounding> \n"
            + "      </lead:spdom> \n"
            + "      <elem:vertdom> \n"
            + "        <elem:lowerb>0.0</elem:lowerb> \n"
            + "        <elem:upperb>1000.0</elem:upperb> \n"
            + "      </elem:vertdom> \n"
            + "      </lead:idinfo> \n"
            + "      <lead:eainfo> \n"
            + "        <fgdc:overview> \n"
            + "          <fgdc:eaover>overview of geospatial attributes</fgdc:eaover> \n"
            + "          <fgdc:eadetcit>first cite</fgdc:eadetcit> \n"
            + "          <fgdc:eadetcit>second cite</fgdc:eadetcit> \n"
            + "        </fgdc:overview> \n"
            + "      </lead:eainfo> \n"
            + "    </lead:geospatial> \n"
            + "    <lead:distinfo> \n"
            + "      <fgdc:distrib> \n"
            + "        <fgdc:cntinfo> \n"
            + "          <fgdc:cntperp> \n"
            + "            <fgdc:cntper>Johnny B. Goode</fgdc:cntper> \n"
            + "            <fgdc:cntorg>Motown Records</fgdc:cntorg> \n"
            + "          </fgdc:cntperp> \n"
            + "          <fgdc:cntpos>Lawyer</fgdc:cntpos> \n"
            + "          <fgdc:cntaddr> \n"
            + "            <fgdc:addrtype>mailing</fgdc:addrtype> \n"
            + "            <fgdc:address>Any University</fgdc:address> \n"
            + "            <fgdc:address>101 Any Street</fgdc:address> \n"
            + "            <fgdc:city>Some City </fgdc:city> \n"
            + "            <fgdc:state>My State</fgdc:state> \n"
            + "            <fgdc:postal>zipitty do da </fgdc:postal> \n"
            + "            <fgdc:country>USA</fgdc:country> \n"
            + "          </fgdc:cntaddr> \n"
            + "          <fgdc:cntaddr> \n"
            + "            <fgdc:addrtype>physical</fgdc:addrtype> \n"
            + "            <fgdc:address>School of Hard Knocks</fgdc:address> \n"
            + "            <fgdc:address>100 Blues Avenue</fgdc:address> \n"
            + "            <fgdc:city>Memphis</fgdc:city> \n"
            + "            <fgdc:state>TN</fgdc:state> \n"
            + "            <fgdc:postal>11111</fgdc:postal> \n"
            + "            <fgdc:country>USA</fgdc:country> \n"
            + "          </fgdc:cntaddr> \n"
            + "          <fgdc:cntvoice>123-456-7890</fgdc:cntvoice> \n"
            + "          <fgdc:cntvoice>111-222-3333 ext.7890</fgdc:cntvoice> \n"
            + "          <fgdc:cnttdd>777-888-9999</fgdc:cnttdd> \n"
            + "          <fgdc:cntfax>321-654-0987</fgdc:cntfax> \n"
            + "          <fgdc:cntfax>321-654-1122</fgdc:cntfax> \n"
            + "          <fgdc:cntemail>johndoe@shmoe.edu</fgdc:cntemail> \n"
            + "          <fgdc:cntemail>johnny@shmoeco.com</fgdc:cntemail> \n"
            + "          <fgdc:hours>After midnight</fgdc:hours> \n"
            + "          <fgdc:cntinst>knock 3 times on the ceiling</fgdc:cntinst> \n"
            + "        </fgdc:cntinfo> \n"
            + "      </fgdc:distrib> \n"
            + "      <fgdc:stdorder> \n"
            + "        <fgdc:digform> \n"
            + "          <fgdc:digtinfo> \n"
            + "          <fgdc:formname>netCDF</fgdc:formname> \n"
            + "          <fgdc:formvern>2.50</fgdc:formvern> \n"
            + "          <fgdc:formspec>Some netCDF Spec</fgdc:formspec> \n"
            + "          <fgdc:formcont>Some netCDF Format Content</fgdc:formcont> \n"
            + "          <fgdc:filedec>No compression applied</fgdc:filedec> \n"
            + "          <fgdc:transize>35.2</fgdc:transize> \n"
            + "          </fgdc:digtinfo> \n" + "        </fgdc:digform> \n"
            + "      </fgdc:stdorder> \n" + "      <fgdc:stdorder> \n"
            + "        <fgdc:digform> \n" + "          <fgdc:digtinfo> \n"
            + "          <fgdc:formname>HDF</fgdc:formname> \n"
            + "          <fgdc:formvern>3.50</fgdc:formvern> \n"
            + "          <fgdc:formspec>Some HDF Spec</fgdc:formspec> \n"
            + "          <fgdc:filedec>Compressed so tight it hurts</fgdc:filedec> \n"
            + "          </fgdc:digtinfo> \n" + "        </fgdc:digform> \n"
            + "      </fgdc:stdorder> \n" + "    </lead:distinfo> \n"
            + "    <lead:dataqual> \n"
            + "      <fgdc:complete>Yea, there is some stuff missing</fgdc:complete> \n"
            + "      <fgdc:lineage> \n" + "        <elem:procstep> \n"
            + "          <elem:procdesc>The first of many steps</elem:procdesc> \n"
            + "          <elem:procDateTime>2005-12-05T11:12:13</elem:procDateTime> \n"
            + "          <elem:srcused> \n"
            + "            <elem:resourceID>idd.model.eta_201</elem:resourceID> \n"
            + "          </elem:srcused> \n"
            + "          <elem:srcused> \n"
            + "            <elem:resourceID>idd.model.eta_202</elem:resourceID> \n"
            + "          </elem:srcused> \n"
            + "          <elem:srcprod> \n"
            + "            <elem:resourceID>WRF_NCSA_100</elem:resourceID> \n"
            + "          </elem:srcprod> \n"
            + "          <elem:srcprod> \n"
            + "            <elem:resourceID>WRF_NCSA_101</elem:resourceID> \n"
            + "          </elem:srcprod> \n"
            + "        </elem:procstep> \n"
            + "        <elem:procstep> \n"
            + "          <elem:procdesc>The second of many more steps</elem:procdesc> \n"
            + "          <elem:procDateTime>2005-12-06T12:13:14</elem:procDateTime> \n"
            + "          <elem:srcprod> \n"
            + "            <elem:resourceID>idd.model.wrf</elem:resourceID> \n"
            + "          </elem:srcprod> \n" + "        </elem:procstep> \n"
            + "      </fgdc:lineage> \n" + "    </lead:dataqual> \n"
            + "    <lead:enclosedresources> \n"
            + "      <elem:resourceID>idd.model.eta_201</elem:resourceID> \n"
            + "      <elem:resourceID>idd.model.eta_202</elem:resourceID> \n"
            + "      <elem:resourceID>WRF_NCSA_100</elem:resourceID> \n"
            + "      <elem:resourceID>WRF_NCSA_101</elem:resourceID> \n"
            + "    </lead:enclosedresources> \n" + "  </lead:data> \n"
            + "</lead:LEADresource>";
}
