/*
 * Holds an agent's numeric id and email address, set by the constructor and read through getters.
 */
package com.minonix.authorManager;

public class AgentData {
	Long agentId;
	String agentEmail;
	
	public AgentData(Long agentId,String agentEmail){
		this.agentId = agentId;
		this.agentEmail = agentEmail;
	}
	public Long getAgentId() {
		return agentId;
	}
	public String getAgentEmail() {
		return agentEmail;
	}
	
	

}
