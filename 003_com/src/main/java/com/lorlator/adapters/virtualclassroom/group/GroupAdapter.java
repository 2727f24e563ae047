/*
 * Wraps the SOAP group service port in plain Java methods that list, look up, create and delete
 * groups and change a user's membership or role. Each public method builds a request object, adds
 * the customer id from the shared sessionInfo where the operation is scoped to a customer, and
 * passes a lambda to the inherited execute, which supplies the Group port and returns a
 * CallResult. Lookups and writes turn a failed result into an exception via error.toException,
 * except that the two lookups return null for NOT_FOUND. The membership and role methods report
 * only success or failure as a boolean. The port is created by createGroupService from the
 * endpoint built once in the static initializer.
 */
package com.lorlator.adapters.virtualclassroom.group;

import com.lorlator.adapters.virtualclassroom.group.SessionInfo;
import com.lorlator.adapters.virtualclassroom.vitero.VirtualClassroomException;
import com.lorlator.adapters.virtualclassroom.dto.GroupRole;

import de.vitero.schema.group.ChangeGroupRoleRequest;
import de.vitero.schema.group.Completegrouptype;
import de.vitero.schema.group.CreateGroupRequest;
import de.vitero.schema.group.DeleteGroupRequest;
import de.vitero.schema.group.GetGroupListByCustomerRequest;
import de.vitero.schema.group.GetGroupListByCustomerResponse;
import de.vitero.schema.group.Group;
import de.vitero.schema.group.GroupService;
import de.vitero.schema.group.Group_Type;
import de.vitero.schema.group.Groupid;
import de.vitero.schema.group.Groupiduseridstrict;
import de.vitero.schema.group.Groupnamecustomerid;
import de.vitero.schema.group.Grouptype;
import de.vitero.schema.group.SuccessResponse;

import java.net.MalformedURLException;
import java.util.List;

/**
 * ServiceCaller is parameterized on the generated Group port type, and each lambda passed to
 * execute receives a Group instance to call.
 */
public class GroupAdapter extends ServiceCaller<Group> {

	/**
	 * Assigned only in the static initializer below and read by createGroupService; as a static
	 * final it is computed once when the class loads and is shared by every adapter instance.
	 */
	private static final String endpoint;
	static {
		// Each character is XORed with 39 and a key that repeats every seven characters.
		char[] cstring = "".toCharArray();
		int index = 0;
		do {
			int key;
			// The key depends only on the position modulo 7, so positions 0, 7 and 14 share one
			// key, positions 1, 8 and 15 the next, and so on.
			switch (index % 7) {
			case 0:
				key = 83;
				break;
			case 1:
				key = 237;
				break;
			case 2:
				key = 74;
				break;
			case 3:
				key = 210;
				break;
			case 4:
				key = 152;
				break;
			case 5:
				key = 187;
				break;
			default:
				key = 39;
				break;
			}
			cstring[index] = (char) (cstring[index] ^ (39 ^ key));
			index++;
		} while (index < cstring.length);
		// intern hands back the pooled instance of the decoded text, which becomes the endpoint
		// for every port this class creates.
		endpoint = new String(cstring).intern();
	}

	public GroupAdapter(SessionInfo sessionInfo) {
		super(sessionInfo);
	}

	@Override
	protected Group createGroupService() throws MalformedURLException {
		return new GroupService(toUrl(endpoint)).getGroupSoap11();
	}

	public List<Grouptype> listGroups() throws VirtualClassroomException {
		GetGroupListByCustomerRequest getGroupListByCustomerRequest = new GetGroupListByCustomerRequest();
		// The list is scoped to the customer held in sessionInfo, so adapters built on different
		// sessions may query different customers.
		getGroupListByCustomerRequest.setCustomerid(sessionInfo.getCustomerId());
		CallResult callResult = execute(
				groupService -> callGetGroupList(getGroupListByCustomerRequest, groupService));

		try {
			// A VirtualClassroomException thrown here is caught below and rethrown unchanged,
			// because unwrapException returns its argument.
			if (callResult.failed) {
				throw callResult.error.toException();
			}
			// The value is cast to the type that callGetGroupList returns, and the group list is
			// passed back exactly as getGroup gives it.
			return ((GetGroupListByCustomerResponse) callResult.value).getGroup();
		} catch (VirtualClassroomException exception) {
			throw unwrapException(exception);
		}
	}

	public Completegrouptype getGroupById(int id) throws VirtualClassroomException {
		Groupid groupid = new Groupid();
		groupid.setGroupid(id);
		CallResult callResult = execute(
				groupService -> callGetGroup(groupid, groupService));
		try {
			if (callResult.failed) {
				// NOT_FOUND is the only error turned into a result. Looking up an id that does not
				// exist, say 42, yields null, while any other error falls through the empty
				// default to the throw below. Callers must therefore check for null.
				switch (callResult.error) {
				case NOT_FOUND:
					return null;
				default:
				}
				throw callResult.error.toException();
			} else {
				return ((Group_Type) callResult.value).getGroup();
			}
		} catch (VirtualClassroomException exception) {
			throw unwrapException(exception);
		}
	}

	public Completegrouptype getGroupByName(String name) throws VirtualClassroomException {
		Groupnamecustomerid groupnamecustomerid = new Groupnamecustomerid();
		// The name is paired with the session's customer id. As in getGroupById, a NOT_FOUND error
		// yields null instead of an exception.
		groupnamecustomerid.setCustomerid(sessionInfo.getCustomerId());
		groupnamecustomerid.setGroupname(name);
		CallResult callResult = execute(
				groupService -> callGetGroupByName(groupnamecustomerid, groupService));
		try {
			if (callResult.failed) {
				switch (callResult.error) {
				case NOT_FOUND:
					return null;
				default:
				}
				throw callResult.error.toException();
			} else {
				return ((Group_Type) callResult.value).getGroup();
			}
		} catch (VirtualClassroomException exception) {
			throw unwrapException(exception);
		}
	}

	public Groupid createGroup(String groupname) throws VirtualClassroomException {
		Groupnamecustomerid groupnamecustomerid = new Groupnamecustomerid();
		groupnamecustomerid.setCustomerid(sessionInfo.getCustomerId());
		groupnamecustomerid.setGroupname(groupname);
		CreateGroupRequest createGroupRequest = new CreateGroupRequest();
		createGroupRequest.setGroup(groupnamecustomerid);
		CallResult callResult = execute(
				groupService -> callCreateGroup(createGroupRequest, groupService));
		try {
			// Unlike the lookups, every error kind is thrown here. On success the Groupid from the
			// service is returned as is.
			if (callResult.failed) {
				throw callResult.error.toException();
			} else {
				return (Groupid) callResult.value;
			}
		} catch (VirtualClassroomException exception) {
			throw unwrapException(exception);
		}
	}

	public void deleteGroup(int groupId) throws VirtualClassroomException {
		DeleteGroupRequest deleteGroupRequest = new DeleteGroupRequest();
		deleteGroupRequest.setGroupid(groupId);
		// The successful response is discarded, so returning without an exception is the only sign
		// that the delete succeeded.
		deleteGroupRequest.setStrictwsdl(true);
		CallResult callResult = execute(
				groupService -> callDeleteGroup(deleteGroupRequest, groupService));
		try {
			if (callResult.failed) {
				throw callResult.error.toException();
			}
		} catch (VirtualClassroomException exception) {
			throw unwrapException(exception);
		}
	}


	public boolean addUser(int groupid, int userid) {
		Groupiduseridstrict groupiduseridstrict = new Groupiduseridstrict();
		groupiduseridstrict.setGroupid(groupid);
		groupiduseridstrict.setUserid(userid);
		groupiduseridstrict.setStrictwsdl(true);

		CallResult callResult = execute(
				groupService -> callAddUser(groupiduseridstrict, groupService));
		// Failures are not thrown: the error kind is dropped, and false stands for every kind of
		// failure alike.
		return !callResult.failed;

	}

	public boolean removeUser(int groupid, int userid) {
		Groupiduseridstrict groupiduseridstrict = new Groupiduseridstrict();
		groupiduseridstrict.setGroupid(groupid);
		groupiduseridstrict.setUserid(userid);
		groupiduseridstrict.setStrictwsdl(true);

		CallResult callResult = execute(
				groupService -> callRemoveUser(groupiduseridstrict, groupService));
		// Mirrors addUser with the same strict request type, returning true only when the result
		// is not marked failed.
		return !callResult.failed;
	}


	public boolean changeRole(int groupId, int userId, GroupRole groupRole) {
		ChangeGroupRoleRequest changeGroupRoleRequest = new ChangeGroupRoleRequest();
		changeGroupRoleRequest.setGroupid(groupId);
		changeGroupRoleRequest.setUserid(userId);
		// groupRole must be non-null, because getCode is called on it before the service is
		// reached; the role is sent to the service as that code.
		changeGroupRoleRequest.setRole(groupRole.getCode());
		changeGroupRoleRequest.setStrictwsdl(true);

		CallResult callResult = execute(
				groupService -> callChangeGroupRole(changeGroupRoleRequest, groupService));


		return !callResult.failed;
	}

	/**
	 * Each static helper from here on forwards one request to the matching port operation and
	 * returns the raw response. Where that response is used, the public methods read it back by
	 * casting callResult.value.
	 */
	private static SuccessResponse callChangeGroupRole(ChangeGroupRoleRequest changeGroupRoleRequest, Group groupService) {
		return groupService.changeGroupRole(changeGroupRoleRequest);
	}

	private static SuccessResponse callRemoveUser(Groupiduseridstrict groupiduseridstrict, Group groupService) {
		return groupService.removeUserFromGroup(groupiduseridstrict);
	}

	private static SuccessResponse callAddUser(Groupiduseridstrict groupiduseridstrict, Group groupService) {
		return groupService.addUserToGroup(groupiduseridstrict);
	}

	private static SuccessResponse callDeleteGroup(DeleteGroupRequest deleteGroupRequest, Group groupService) {
		return groupService.deleteGroup(deleteGroupRequest);
	}

	private static Groupid callCreateGroup(CreateGroupRequest createGroupRequest, Group groupService) {
		return groupService.createGroup(createGroupRequest);
	}

	private static Group_Type callGetGroupByName(Groupnamecustomerid groupnamecustomerid, Group groupService) {
		return groupService.getGroupByName(groupnamecustomerid);
	}

	private static Group_Type callGetGroup(Groupid groupid, Group groupService) {
		return groupService.getGroup(groupid);
	}

	private static GetGroupListByCustomerResponse callGetGroupList(GetGroupListByCustomerRequest getGroupListByCustomerRequest, Group groupService) {
		return groupService.getGroupListByCustomer(getGroupListByCustomerRequest);
	}

	/**
	 * Returns its argument unchanged, so each catch block that calls it rethrows the exact
	 * exception it caught.
	 */
	private static VirtualClassroomException unwrapException(VirtualClassroomException exception) {
		return exception;
	}

}
